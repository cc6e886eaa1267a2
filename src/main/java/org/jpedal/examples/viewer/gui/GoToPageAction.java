/*
 * Runs command 61, the ID that Viewer's toolbar table gives its Go to button.
 */
package org.jpedal.examples.viewer.gui;

import org.jpedal.examples.viewer.gui.generic.ActionRunner;

/**
 * Toolbar action: go to the page the user types.
 */
class GoToPageAction extends CommandAction {

    GoToPageAction(final ViewerToolBar toolBar, final ActionRunner runner) {
        super(toolBar, runner, 61);
    }
}
