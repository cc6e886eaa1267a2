package org.jpedal.examples.viewer.commands.javafx;

/**
 * Closes the tip dialog; the startup choice is already stored by StartupToggleHandler.
 */
class SaveHandler extends CancelHandler {
}
