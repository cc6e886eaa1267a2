/*
 * Runs command 58, the ID that Viewer's toolbar table gives its Back button.
 */
package org.jpedal.examples.viewer.gui;

import org.jpedal.examples.viewer.gui.generic.ActionRunner;

/**
 * Toolbar action: go to the previous page.
 */
class PageUpAction extends CommandAction {

    PageUpAction(final ViewerToolBar toolBar, final ActionRunner runner) {
        super(toolBar, runner, 58);
    }
}
