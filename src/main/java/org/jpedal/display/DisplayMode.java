/*
 * Single-value enum naming the display technology in use, Swing.
 */
package org.jpedal.display;

/**
 * display technology in use
 */
public enum DisplayMode {
    SWING
}
