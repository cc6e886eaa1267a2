package org.jpedal.examples.viewer.gui.popups;

/**
 * A setting of a viewer popup (type only).
 */
public interface PopupSetting {
}
