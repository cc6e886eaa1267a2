/*
 * Zooms the view's PageViewer by a factor of 1.25 per wheel event, which also rescales the decoder
 * through setZoom.
 */
package org.jpedal.display.swing;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import org.jpedal.gui.GuiHandler;

/**
 * Zooms the page view with the mouse wheel: up zooms in, down zooms out.
 */
class PageMouseWheelHandler implements MouseWheelListener {

    final SwingPageView view;

    final GuiHandler gui;

    PageMouseWheelHandler(final SwingPageView view, final GuiHandler gui) {
        this.view = view;
        this.gui = gui;
    }

    @Override
    public void mouseWheelMoved(final MouseWheelEvent e) {
        final double zoom = view.viewer.getZoom().get();
        // Each event is one step, whatever the rotation amount: from 1.0, wheel up gives 1.25 and
        // wheel down gives 0.8.
        view.viewer.setZoom(e.getWheelRotation() < 0 ? zoom * 1.25 : zoom / 1.25);
    }
}
