/*
 * ViewerToolBar fulfils these toolbar-state calls for Viewer. After each page change,
 * updatePageControls passes the Viewer to updateButtonStates. setupGUI calls checkSeparators once
 * all buttons are added.
 */
package org.jpedal.examples.viewer.gui.generic;

import org.jpedal.gui.GuiHandler;

/**
 * The viewer's set of toolbar buttons.
 */
public interface GuiButtons {

    GuiButton getButton(int buttonType);

    void setRotationButtonsEnabled(boolean status);

    void setCursorButtonsEnabled(boolean status);

    void setPageButtonsEnabled(boolean status);

    void setSelectedView(int view);

    void checkSeparators();

    void updateButtonStates(GuiHandler currentCommands);

    void setVisible(boolean status);

    void setEnabled(boolean status);

    void setBackNavigationButtonsEnabled(boolean status);

    void setForwardNavigationButtonsEnabled(boolean status);
}
