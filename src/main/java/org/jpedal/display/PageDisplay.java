/*
 * Contract for whatever shows the decoder's pages. Refreshing, painting at a scale and the
 * page-to-screen transform are required. Every other member is a default method that does nothing
 * or returns a neutral value (an empty array, 0, 1, null or false), so an implementation overrides
 * only what its display supports.
 */
package org.jpedal.display;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javafx.scene.layout.Pane;

import org.jpedal.exception.PdfException;
import org.jpedal.objects.acroforms.AcroFormData;
import org.jpedal.render.DynamicRenderer;
import org.jpedal.text.TextLayer;

/**
 * What shows the decoder's pages. The Swing members of the page view live in
 * display.swing.BasePageView.
 */
public interface PageDisplay {

    void refreshDisplay();

    void paintPage(Graphics g2, float scaling);

    /**
     * Both getTransform forms map a page region, given as a rectangle or as an int box, to an
     * AffineTransform, and may throw PdfException.
     */
    AffineTransform getTransform(Rectangle multiBox) throws PdfException;

    AffineTransform getTransform(int[] box) throws PdfException;

    // members of the JavaFX page display; other displays do nothing for them

    default void handleEvent(DisplayEvent event) { }

    default void pageChanged(int newPage) { }

    default void updateZoom(float shiftY) { }

    default void dispose() { }

    default void init() { }

    default void updateCursorBox(Rectangle r, boolean showBox) { }

    default void setTabCount(int tabCount) { }

    default void repaintDisplay() { }

    default void setFullScreenMode(boolean fullScreenMode) { }

    default void setIdle(boolean isIdle) { }

    default void drawForms(Pane bottomWindow, AcroFormData formList, TextLayer textLayer) { }

    default void drawForms(Graphics2D g2, AcroFormData formList, TextLayer textLayer) { }

    default void updatePositions(int[] pages, int start, int i, int start2, int end) { }

    default void drawPrintRegion(Rectangle currentPrintRegion, Color color, int w, int h, int pageNumber) { }

    /**
     * Returns an empty array, never null, unless overridden.
     */
    default int[] getPageValues() { return new int[0]; }

    default void update(int pageNumber, Object updateObj) { }

    default void showPage(float scale, int pageInc, int rotation, DynamicRenderer idleRender, boolean isCache) { }

    /**
     * Returns 1, meaning no scaling, unless overridden.
     */
    default double getScaleFactor() { return 1; }

    /**
     * Null unless overridden, so callers must check before using the bounds.
     */
    default Rectangle getPageBounds() { return null; }

    default void updateArea(Rectangle view) { }

    default void setRenderState(boolean invalidate, RenderState rs) { }

    default void reset() { }

    default void setup() { }

    default void clear() { }

    default void flush() { }

    default Rectangle getDisplayArea() { return null; }

    default int getXOffset(int page) { return 0; }

    default int getYOffset(int page, float scaling) { return 0; }

    default int getPageGap(int page) { return 0; }

    /**
     * Reports every region as hidden unless overridden, whatever setVisible was given.
     */
    default boolean isVisible(DisplayRegion displayRegion) { return false; }

    default void setPageRange(int start, int end) { }

    default void executeCommands(int[] commands) { }

    default void setVisible(DisplayRegion displayRegion, boolean b) { }

    default float getRatio() { return 0; }

    default int[] getOffsets() { return new int[0]; }

    /**
     * The default is a two-element array of zeros, not a real size.
     */
    default int[] getPageSize(int pageNumber) { return new int[2]; }
}
