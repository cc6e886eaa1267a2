/*
 * Keeps the dialog given at construction and closes exactly that stage on every action, whichever
 * control fired it.
 */
package org.jpedal.examples.viewer.commands.javafx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.jpedal.examples.viewer.gui.javafx.dialog.FXDialog;

/**
 * Closes the dialog.
 */
class CloseHandler implements EventHandler<ActionEvent> {

    final FXDialog dialog;

    CloseHandler(final FXDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handle(final ActionEvent event) {
        dialog.close();
    }
}
