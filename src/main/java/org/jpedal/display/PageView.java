/*
 * JavaFX region that shows one decoder page as an image, optionally inside a scroll pane that
 * fills the region. setZoom and setPageNumber redraw from the decoder's existing page image, while
 * refresh decodes the page again first. When called off the FX thread, the image update is posted
 * to that thread. Zoom is kept in a DoubleProperty so that listeners follow changes.
 */
package org.jpedal.display;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Region;

import org.jpedal.DecoderPane;
import org.jpedal.PdfDecoder;
import org.jpedal.utils.Log;

/**
 * JavaFX region showing the decoder's page: page number, zoom (as a property listeners can
 * follow), refresh, and the split pane divider locations from the settings.
 */
public class PageView extends Region {

    private final PdfDecoder decoder;

    private final DoubleProperty zoom;

    private final ImageView page = new ImageView();

    private final Node content;

    /**
     * Stays 0 until setPageNumber is called, and show does nothing while it is below 1.
     */
    private int pageNumber;

    private int leftDivider, rightDivider;

    /**
     * @param scrollable true to show the page in a scroll pane
     */
    public PageView(final PdfDecoder decoder, final boolean scrollable) {
        this.decoder = decoder;
        // Starts from the decoder's zoom so the property matches the page already drawn.
        zoom = new SimpleDoubleProperty(decoder.getZoom());
        content = scrollable ? new ScrollPane(page) : page;
        getChildren().add(content);
    }

    public DoubleProperty zoomProperty() {
        return zoom;
    }

    public void configure(final int left, final int right) {
        leftDivider = left;
        rightDivider = right;
    }

    public PdfDecoder getDecoder() {
        return decoder;
    }

    /**
     * the part of the page scrolled into view, in pixels of the page image (as the Swing decoder's visible rectangle)
     */
    public Rectangle getVisibleRect() {
        // Assumes the view was built with scrollable true, since content is cast to ScrollPane.
        final ScrollPane scroll = (ScrollPane) content;
        final Bounds view = scroll.getViewportBounds(), image = page.getLayoutBounds();
        // Scroll values run from 0 to 1, so the offset is that fraction of how far the image
        // overhangs the viewport. For example, an image 2000 wide in a view 800 wide at hvalue 0.5
        // gives x = 600; an image smaller than the view gives 0.
        return new Rectangle((int) (scroll.getHvalue() * Math.max(0, image.getWidth() - view.getWidth())),
                (int) (scroll.getVvalue() * Math.max(0, image.getHeight() - view.getHeight())), (int) view.getWidth(), (int) view.getHeight());
    }

    public void setZoom(final double scaling) {
        zoom.set(scaling);
        // Skips rescaling when the decoder already has this zoom.
        if (decoder.getZoom() != scaling) {
            decoder.setPageScaling((float) scaling, pageNumber);
        }
        show(false);
    }

    public void setPageNumber(final int pageNumber) {
        this.pageNumber = pageNumber;
        show(false);
    }

    /**
     * draw the page again (after a turn)
     */
    public void refresh() {
        show(true);
    }

    private void show(final boolean decode) {
        // There is nothing to show before a page is set or while no file is open.
        if (pageNumber < 1 || !decoder.isOpen()) {
            return;
        }
        try {
            if (decode) {
                decoder.decodePage(pageNumber);
            }
            // This cast requires the decoder to be a DecoderPane.
            final BufferedImage image = ((DecoderPane) decoder).getPageImage(pageNumber);
            // JavaFX nodes may only be changed on the FX application thread, so calls from other
            // threads post the update with runLater.
            if (Platform.isFxApplicationThread()) {
                page.setImage(SwingFXUtils.toFXImage(image, null));
            } else {
                Platform.runLater(() -> page.setImage(SwingFXUtils.toFXImage(image, null)));
            }
        } catch (final Exception e) {
            // Failures are logged only when logging is enabled and are otherwise dropped, leaving
            // the previous image in place.
            if (Log.isEnabled()) {
                Log.write(e.toString());
            }
        }
    }

    @Override
    protected void layoutChildren() {
        // The content always fills the whole region.
        content.resizeRelocate(0, 0, getWidth(), getHeight());
    }
}
