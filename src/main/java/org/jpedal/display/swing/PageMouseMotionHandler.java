/*
 * On every mouse move over the component, writes the pointer position as "x, y" to the GUI status
 * message. Drags are not reported, because only mouseMoved is overridden.
 */
package org.jpedal.display.swing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import org.jpedal.gui.GuiHandler;

/**
 * Shows where the pointer is on the page view in the status bar.
 */
class PageMouseMotionHandler extends MouseMotionAdapter {

    final SwingPageView view;

    final GuiHandler gui;

    PageMouseMotionHandler(final SwingPageView view, final GuiHandler gui) {
        this.view = view;
        this.gui = gui;
    }

    @Override
    public void mouseMoved(final MouseEvent e) {
        // Coordinates are component pixels, as the MouseEvent gives them.
        gui.setStatusMessage(e.getX() + ", " + e.getY());
    }
}
