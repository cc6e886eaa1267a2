/*
 * Hides whichever window shows the clicked control, so one instance can serve any button. The
 * event source must be a Node.
 */
package org.jpedal.examples.viewer.commands.javafx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;

/**
 * Closes the window holding the button.
 */
class CancelHandler implements EventHandler<ActionEvent> {

    @Override
    public void handle(final ActionEvent event) {
        ((Node) event.getSource()).getScene().getWindow().hide();
    }
}
