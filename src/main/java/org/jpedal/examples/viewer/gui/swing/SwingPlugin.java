package org.jpedal.examples.viewer.gui.swing;

/**
 * a Swing plug-in of the viewer (type only here)
 */
public interface SwingPlugin {
}
