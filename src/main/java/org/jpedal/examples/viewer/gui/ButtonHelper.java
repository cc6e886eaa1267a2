/*
 * Builds one ActionListener that every toolbar button shares. On a click it reads the command ID
 * from the button and passes it to the ActionRunner with null arguments.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

import org.jpedal.examples.viewer.gui.generic.ActionRunner;
import org.jpedal.examples.viewer.gui.generic.GuiButton;

/**
 * Gives the toolbar buttons the listener that runs their command by ID; a button that
 * ViewerToolBar gave an action of its own (page moves, help) runs that one instead.
 */
public class ButtonHelper {

    private final ActionListener listener;

    public ButtonHelper(final ActionRunner runner) {
        listener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final AbstractButton button = (AbstractButton) e.getSource();
                // A button that also carries a CommandAction has two listeners, so this one does
                // nothing and the command does not run twice.
                if (button.getActionListeners().length == 1) {
                    runner.executeCommand(((GuiButton) button).getID(), null);
                }
            }
        };
    }

    public Object getActionListener() {
        return listener;
    }
}
