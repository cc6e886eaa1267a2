/*
 * Runs command 57, the ID that Viewer's toolbar table gives its Next button.
 */
package org.jpedal.examples.viewer.gui;

import org.jpedal.examples.viewer.gui.generic.ActionRunner;

/**
 * Toolbar action: go to the next page.
 */
class PageDownAction extends CommandAction {

    PageDownAction(final ViewerToolBar toolBar, final ActionRunner runner) {
        super(toolBar, runner, 57);
    }
}
