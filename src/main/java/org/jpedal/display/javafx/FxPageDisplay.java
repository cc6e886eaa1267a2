/*
 * Puts a PageView into the viewer's split pane in place of the default view, and dispose swaps
 * them back. Only a few calls reach the view: showPage sets its page number, refreshDisplay
 * refreshes it, updateZoom copies the decoder's zoom into it, and getPageSize reads the decoder
 * pane's size. Most other methods do nothing or return zero, false or null. getDisplayArea,
 * updateCursorBox, getScaleFactor, getPageBounds and getOffsets throw
 * UnsupportedOperationException.
 */
package org.jpedal.display.javafx;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javafx.application.Platform;
import javafx.scene.layout.Pane;

import org.jpedal.display.RenderState;
import org.jpedal.display.PageView;
import org.jpedal.examples.viewer.gui.Viewer;
import org.jpedal.PdfDecoder;
import org.jpedal.DecoderPane;
import org.jpedal.render.DynamicRenderer;
import org.jpedal.display.PageDisplay;
import org.jpedal.display.DisplayEvent;
import org.jpedal.display.DisplayRegion;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.acroforms.AcroFormData;
import org.jpedal.text.TextLayer;
import org.jpedal.gui.GuiHandler;
import org.jpedal.utils.StringUtils;

public class FxPageDisplay implements PageDisplay {

    /**
     * Package-private and final, so code in this package can reach the view and viewer set once by
     * the constructor.
     */
    final PageView view;
    final Viewer viewer;

    /**
     * Entry 1 starts the error text shown by the constructor; the other entries are the messages
     * of the UnsupportedOperationExceptions thrown below.
     */
    private static final String[] messages = {"", "", "", "", "", ""};

    public FxPageDisplay(final GuiHandler currentGui, final PdfDecoder decode_pdf) {

        // Throws ClassCastException if the handler is not a Viewer.
        viewer = (Viewer) currentGui;

        view = new PageView(decode_pdf, true);

        // The listener is attached before the view goes into the split pane and is given this
        // display.
        view.zoomProperty().addListener(new ZoomListener(this));

        view.configure(viewer.getSettings().getValue(1), viewer.getSettings().getValue(2));

        ((DecoderPane) decode_pdf).getChildren().clear();

        viewer.getSplitPane().getItems().addListener(new ItemsListener(this));

        // Item 1 of the split pane gives the starting size, read before the view is added. The
        // pane must hold at least two items, or get throws IndexOutOfBoundsException.
        final double width = viewer.getSplitPane().getItems().get(1).getBoundsInLocal().getWidth();
        final double height = viewer.getSplitPane().getItems().get(1).getBoundsInLocal().getHeight();
        view.setMinSize(width, height);

        try {
            // The view is added before the default view is removed; dispose reverses both steps in
            // the opposite order.
            viewer.getSplitPane().getItems().add(view);
            viewer.getSplitPane().getItems().remove(viewer.getDefaultView());

            viewer.setNavigationState(true, false);
            viewer.setToolbarState(true, true);

            viewer.setPageList(new int[0]);

        } catch (final IllegalArgumentException e) {
            viewer.showMessage(StringUtils.format(messages[1]) + e);

            // switchView(1, 2) runs at once when already on the FX application thread; otherwise a
            // task is queued with Platform.runLater to run there later.
            if (Platform.isFxApplicationThread()) {
                currentGui.switchView(1, 2);
            } else {
                // switch views on the FX application thread
                Platform.runLater(new ViewInitTask(this, currentGui));
            }
        }
    }

    @Override
    public void handleEvent(final DisplayEvent event) {
    }

    @Override
    public void pageChanged(final int newPage) {
    }

    @Override
    public void updateZoom(final float shiftY) {
        // keep the view's zoom in step with the decoder
        if (view.getDecoder().getZoom() != view.zoomProperty().doubleValue()) {
            view.setZoom(view.getDecoder().getZoom());
        }
    }

    @Override
    public void dispose() {
        // Puts the default view back first and then removes the page view, undoing what the
        // constructor did.
        viewer.getSplitPane().getItems().add(viewer.getDefaultView());
        viewer.getSplitPane().getItems().remove(view);
    }

    @Override
    public void init() {
    }

    @Override
    public void updateCursorBox(final Rectangle r, final boolean showBox) {
        throw new UnsupportedOperationException(messages[2]);
    }

    @Override
    public void setTabCount(final int tabCount) {
    }

    @Override
    public void repaintDisplay() {
    }

    @Override
    public void setFullScreenMode(final boolean fullScreenMode) {
    }

    @Override
    public void setIdle(final boolean isIdle) {
    }

    @Override
    public void drawForms(final Pane bottomWindow, final AcroFormData formList, final TextLayer textLayer) {
    }

    @Override
    public void drawForms(final Graphics2D g2, final AcroFormData formList, final TextLayer textLayer) {
    }

    @Override
    public void updatePositions(final int[] pages, final int start, final int i, final int start2, final int end) {
    }

    @Override
    public void drawPrintRegion(final Rectangle currentPrintRegion, final Color color, final int w, final int h, final int pageNumber) {
    }

    @Override
    public void paintPage(final Graphics g, final float scaling) {
    }

    @Override
    public int[] getPageValues() {
        // Returns a new empty array on each call.
        return new int[0];
    }

    @Override
    public void update(final int pageNumber, final Object updateObj) {
    }

    @Override
    public void showPage(final float scale, final int pageInc, final int rotation, final DynamicRenderer idleRender, final boolean isCache) {
        // Only pageInc is used; scale, rotation, the renderer and the cache flag are ignored.
        view.setPageNumber(pageInc);
    }

    @Override
    public double getScaleFactor() {
        throw new UnsupportedOperationException(messages[3]);
    }

    @Override
    public Rectangle getPageBounds() {
        throw new UnsupportedOperationException(messages[4]);
    }

    @Override
    public void updateArea(final Rectangle view) {
    }

    @Override
    public void setRenderState(final boolean invalidate, final RenderState rs) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void setup() {
    }

    @Override
    public void clear() {
    }

    @Override
    public void refreshDisplay() {
        view.refresh();
    }

    @Override
    public void flush() {
    }

    @Override
    public Rectangle getDisplayArea() {
        throw new UnsupportedOperationException(messages[0]);
    }

    @Override
    public int getXOffset(final int page) {
        return 0;
    }

    @Override
    public int getYOffset(final int page, final float scaling) {
        return 0;
    }

    @Override
    public int getPageGap(final int page) {
        return 0;
    }

    @Override
    public boolean isVisible(final DisplayRegion displayRegion) {
        return false;
    }

    @Override
    public void setPageRange(final int start, final int end) {
    }

    @Override
    public void executeCommands(final int[] commands) {
    }

    @Override
    public void setVisible(final DisplayRegion displayRegion, final boolean b) {
    }

    @Override
    public float getRatio() {
        return 0;
    }

    @Override
    public int[] getOffsets() {
        throw new UnsupportedOperationException(messages[5]);
    }

    @Override
    public int[] getPageSize(final int pageNumber) {
        final int[] size = new int[2];
        // The pageNumber argument is ignored: both values come from the decoder pane's current
        // width and height, truncated to int, so a width of 612.7 gives 612.
        size[0] = (int) ((DecoderPane) view.getDecoder()).getWidth();
        size[1] = (int) ((DecoderPane) view.getDecoder()).getHeight();
        return size;
    }

    @Override
    public AffineTransform getTransform(final Rectangle pageArea) throws PdfException {
        // Both getTransform overloads return null.
        return null;
    }

    @Override
    public AffineTransform getTransform(final int[] coords) throws PdfException {
        return null;
    }
}
