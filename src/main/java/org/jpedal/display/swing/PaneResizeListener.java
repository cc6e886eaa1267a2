/*
 * Component listener that, when the watched component is resized, gives the decoder the same
 * height and a width 2 pixels less; for example, 802 by 600 becomes 800 by 600.
 */
package org.jpedal.display.swing;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import org.jpedal.PdfDecoder;
import org.jpedal.PdfDecoderImpl;
import org.jpedal.gui.GuiHandler;

/**
 * Keeps the decoder panel as large as the pane it sits in, as SwingPageView sets it up.
 */
class PaneResizeListener extends ComponentAdapter {

    final SwingPageView view;

    final GuiHandler gui;

    final PdfDecoder decoder;

    PaneResizeListener(final SwingPageView view, final GuiHandler gui, final PdfDecoder decoder) {
        this.view = view;
        this.gui = gui;
        this.decoder = decoder;
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        final Dimension size = e.getComponent().getSize();
        // Changes the Dimension copy returned by getSize, not the component's own size.
        size.setSize(size.getWidth() - 2, size.getHeight());
        ((PdfDecoderImpl) decoder).setSize(size);
    }
}
