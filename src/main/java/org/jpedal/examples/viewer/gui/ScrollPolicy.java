/*
 * Each constant sets one scroll bar in Viewer.setScrollPolicy and leaves the other unchanged.
 */
package org.jpedal.examples.viewer.gui;

/**
 * Scroll bar settings of the page pane.
 */
public enum ScrollPolicy {
    VERTICAL_NEVER, HORIZONTAL_NEVER, VERTICAL_AS_NEEDED, HORIZONTAL_AS_NEEDED
}
