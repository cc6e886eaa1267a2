/*
 * Abstract Swing component that subclasses turn into a page view. It creates one PageViewer over
 * the decoder at construction and declares the page display operations for a subclass to
 * implement: setup, scaling, cursor box, regions, scrolling, form painting for Swing or JavaFX,
 * selection and offsets.
 */
package org.jpedal.display.swing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javafx.scene.layout.Pane;

import javax.swing.JComponent;

import org.jpedal.PdfDecoder;
import org.jpedal.display.DisplayEvent;
import org.jpedal.display.DisplayRegion;
import org.jpedal.display.RenderState;
import org.jpedal.objects.acroforms.AcroFormData;
import org.jpedal.render.DynamicRenderer;
import org.jpedal.text.TextLayer;

/**
 * Swing page view laid over the decoder panel, with the members of a Swing page display.
 */
public abstract class BasePageView extends JComponent {

    /**
     * Created once per view and shared with subclasses; it carries the zoom property and the
     * decoder.
     */
    protected final PageViewer viewer;

    protected BasePageView(final PdfDecoder decoder) {
        // PageViewer reads the decoder's scaling immediately, so the decoder must be ready when
        // the view is built.
        viewer = new PageViewer(decoder);
    }

    public abstract void resetPage(int mode, int pageToReset);

    public abstract void setup(float scaling, int rotation, int pageNum, DynamicRenderer dynamicRenderer, boolean usePageNumberInfo);

    public abstract int[] getViewportSize(int currentPage);

    public abstract void updateScaling(float scaling);

    public abstract void resetView();

    public abstract int[] getCursorBox();

    public abstract void setCursorBox(int[] args);

    public abstract float getScale();

    public abstract boolean containsRegion(DisplayRegion region);

    public abstract void showRegion(DisplayRegion region, boolean wait);

    public abstract double getZoomFactor();

    public abstract Rectangle getDisplayBounds();

    public abstract int[] getVisibleArea();

    public abstract void scrollToRectangle(Rectangle rectangle, boolean mode);

    public abstract void onDisplayEvent(DisplayEvent displayEvent);

    public abstract void updateDisplay();

    public abstract void setCurrentPage(int page);

    public abstract void resetDisplay();

    public abstract void setInset(boolean inset);

    public abstract void updateInset(boolean inset);

    /**
     * Two overloads: this one paints forms onto a Swing Graphics2D, and the next one paints them
     * into a JavaFX Pane.
     */
    public abstract void paintForms(Graphics2D g2, AcroFormData formData, TextLayer textHighlight);

    public abstract void paintForms(Pane fxDisplayPane, AcroFormData formData, TextLayer textHighlight);

    public abstract void drawSelection(Rectangle selectionRect, Color defaultColor, int iFormHighlight, int currentPage, int mouseMode);

    public abstract void copyRectangle(int[] rectCopy, int iCurrentX1, int iCurrentX2, int iCurrentY1, int iCurrentY2);

    public abstract void stopDisplay();

    public abstract void clearDisplay();

    public abstract void refreshViewer();

    public abstract void setMode(int mode);

    public abstract int getPageOffset(int page);

    public abstract void refreshAnnotations(boolean showAnnotations, RenderState r);

    public abstract void checkForm(int x, Object interactiveForm);

    public abstract int adjustX(int x);

    public abstract int adjustY(int x, float y);

    public abstract void setSelectionBox(Rectangle multiBox);

    public abstract Rectangle getPageArea();
}
