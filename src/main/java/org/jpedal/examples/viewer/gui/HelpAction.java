/*
 * Runs command 29, the ID that Viewer's toolbar table gives its Help button, and also keeps the
 * window handler it was given.
 */
package org.jpedal.examples.viewer.gui;

import org.jpedal.examples.viewer.gui.generic.ActionRunner;
import org.jpedal.gui.GuiHandler;

/**
 * Toolbar action: the help command.
 */
class HelpAction extends CommandAction {

    final GuiHandler gui;

    HelpAction(final ViewerToolBar toolBar, final GuiHandler gui, final ActionRunner runner) {
        super(toolBar, runner, 29);
        this.gui = gui;
    }
}
