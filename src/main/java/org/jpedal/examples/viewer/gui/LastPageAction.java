/*
 * Runs command 60, the ID that Viewer's toolbar table gives its Last button.
 */
package org.jpedal.examples.viewer.gui;

import org.jpedal.examples.viewer.gui.generic.ActionRunner;

/**
 * Toolbar action: go to the last page.
 */
class LastPageAction extends CommandAction {

    LastPageAction(final ViewerToolBar toolBar, final ActionRunner runner) {
        super(toolBar, runner, 60);
    }
}
