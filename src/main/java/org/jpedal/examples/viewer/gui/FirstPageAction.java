/*
 * Runs command 59, the ID that Viewer's toolbar table gives its First button.
 */
package org.jpedal.examples.viewer.gui;

import org.jpedal.examples.viewer.gui.generic.ActionRunner;

/**
 * Toolbar action: go to the first page.
 */
class FirstPageAction extends CommandAction {

    FirstPageAction(final ViewerToolBar toolBar, final ActionRunner runner) {
        super(toolBar, runner, 59);
    }
}
