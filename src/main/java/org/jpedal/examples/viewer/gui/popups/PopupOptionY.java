package org.jpedal.examples.viewer.gui.popups;

/**
 * An option of a viewer popup (type only).
 */
public interface PopupOptionY {
}
