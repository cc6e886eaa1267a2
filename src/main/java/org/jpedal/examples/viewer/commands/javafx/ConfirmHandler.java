/*
 * Closes its dialog through the inherited CloseHandler action and adds no steps of its own.
 */
package org.jpedal.examples.viewer.commands.javafx;

import org.jpedal.examples.viewer.gui.javafx.dialog.FXDialog;

/**
 * Accepts the previewed image and closes the dialog.
 */
class ConfirmHandler extends CloseHandler {

    ConfirmHandler(final FXDialog dialog) {
        super(dialog);
    }
}
