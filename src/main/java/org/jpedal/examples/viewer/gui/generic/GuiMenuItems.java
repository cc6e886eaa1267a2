/*
 * SwingMenuItems implements this. Viewer.getMenuItems returns it, and it is null until setupGUI
 * has built the menus.
 */
package org.jpedal.examples.viewer.gui.generic;

/**
 * The viewer's menu items that follow the page state.
 */
public interface GuiMenuItems {

    void setBackNavigationButtonsEnabled(boolean status);

    void setForwardNavigationButtonsEnabled(boolean status);

    void setMultiPageEnabled(boolean status);
}
