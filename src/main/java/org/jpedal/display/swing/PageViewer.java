/*
 * Wraps the decoder for a page view. setZoom sets the observable zoom property first and then
 * rescales the decoder at its current page, so property listeners run before the decoder is
 * rescaled. Rotation and refresh are passed straight to the decoder and its page display.
 */
package org.jpedal.display.swing;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

import org.jpedal.PdfDecoder;

/**
 * The page view's hold on the decoder: zoom (as a property listeners can follow), rotation,
 * refresh, and the split pane divider locations from the settings.
 */
public class PageViewer {

    private final PdfDecoder decoder;

    private final DoubleProperty zoom;

    private int leftDivider, rightDivider;

    /**
     * Package-private and created by BasePageView; zoom starts at the decoder's current scaling.
     */
    PageViewer(final PdfDecoder decoder) {
        this.decoder = decoder;
        zoom = new SimpleDoubleProperty(decoder.getScaling());
    }

    public PdfDecoder getDecoder() {
        return decoder;
    }

    public DoubleProperty getZoom() {
        return zoom;
    }

    public void setZoom(final double scaling) {
        zoom.set(scaling);
        decoder.setPageScaling((float) scaling, decoder.getPageNumber());
    }

    public void setRotation(final int rotation) {
        decoder.setDisplayRotation(rotation);
    }

    public void refresh() {
        // Redraws through the decoder's page display without changing zoom or rotation.
        decoder.getPages().refreshDisplay();
    }

    public void setDividerLocations(final int left, final int right) {
        leftDivider = left;
        rightDivider = right;
    }
}
