/*
 * CommandHandler is one of these; toolbar listeners call it with a button ID and null arguments.
 */
package org.jpedal.examples.viewer.gui.generic;

/**
 * Carries out a viewer command by its button ID.
 */
public interface ActionRunner {

    Object executeCommand(int commandID, Object[] args);
}
