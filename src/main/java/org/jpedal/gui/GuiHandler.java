/*
 * Gives the display, toolbar, print and dialog code one view of the viewer window. Through it they
 * reach the decoder, its values and saved settings, the window parts, buttons and menus. They also
 * use it to change scrolling and scaling, report status and progress, show messages, confirmations
 * and dialogs, and switch or close views. getFrame and getDisplayPane return Object, so callers
 * must cast them to the component type they expect.
 */
package org.jpedal.gui;

import javax.swing.JList;
import javax.swing.JScrollPane;

import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.Values;
import org.jpedal.examples.viewer.gui.ScrollPolicy;
import org.jpedal.examples.viewer.gui.generic.GuiButtons;
import org.jpedal.examples.viewer.gui.generic.GuiMenuItems;
import org.jpedal.examples.viewer.utils.PropertiesFile;

/**
 * The viewer's main window as the display, toolbar, print and dialog code sees it.
 */
public interface GuiHandler {

    PdfDecoder getDecoder();

    Values getValues();

    PropertiesFile getSettings();

    ClassLoader getResources();

    Object getFrame();

    Object getDisplayPane();

    JScrollPane getScrollPane();

    GuiButtons getButtons();

    GuiMenuItems getMenuItems();

    void setScrollPolicy(ScrollPolicy policy);

    void setScaleToFit(boolean fit);

    float getScaling();

    void updatePageControls();

    void setStatusMessage(String message);

    void updateStatus(String message, int progress);

    void showMessage(String message);

    void showMessageDialog(String message);

    void showMessageDialog(Object message, String title, int type);

    int showConfirmDialog(String message, String title, int optionType, int messageType);

    Object showDialog(int id, String args);

    Object showPrintDialog(String[] printers, String args);

    /**
     * the list of results of the last search
     */
    void setResults(JList results);

    void switchView(int from, int to);

    void closeViewer(int from, int to);
}
