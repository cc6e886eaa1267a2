/*
 * Runs one fixed command ID through the ActionRunner with null arguments and ignores the result.
 * Subclasses only choose the ID, which matches the one in Viewer's toolbar table.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jpedal.examples.viewer.gui.generic.ActionRunner;

/**
 * Toolbar action that runs one command.
 */
class CommandAction implements ActionListener {

    final ViewerToolBar toolBar;

    final ActionRunner runner;

    final int commandID;

    CommandAction(final ViewerToolBar toolBar, final ActionRunner runner, final int commandID) {
        this.toolBar = toolBar;
        this.runner = runner;
        this.commandID = commandID;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        runner.executeCommand(commandID, null);
    }
}
