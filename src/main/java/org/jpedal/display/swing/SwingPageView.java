/*
 * A Swing PageDisplay that, when constructed, hooks mouse-motion, mouse-wheel and zoom listeners
 * to the inherited viewer, sizes the decoder component to the right side of the GUI's split pane
 * and adds itself to that decoder inside a BorderLayout. Only a few methods forward to the viewer:
 * setup passes rotation, refreshDisplay refreshes, updateScaling syncs the zoom and
 * getViewportSize reads the decoder's size. The rest do nothing, return zero, an empty array,
 * false or null, or throw UnsupportedOperationException with a text from the static messages
 * table, which is filled before any instance exists.
 */
package org.jpedal.display.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javafx.scene.layout.Pane;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jpedal.display.RenderState;
import org.jpedal.PdfDecoder;
import org.jpedal.PdfDecoderImpl;
import org.jpedal.display.DisplayEvent;
import org.jpedal.display.DisplayRegion;
import org.jpedal.display.PageDisplay;
import org.jpedal.gui.GuiHandler;
import org.jpedal.objects.acroforms.AcroFormData;
import org.jpedal.render.DynamicRenderer;
import org.jpedal.text.TextLayer;
import org.jpedal.utils.StringUtils;

/**
 * Swing implementation of PageDisplay
 */
public class SwingPageView extends BasePageView implements PageDisplay {

    public SwingPageView(final GuiHandler gui, final PdfDecoder decode_pdf) {
        super(decode_pdf);

        // Each handler gets both this view and the GUI, so input events can reach the GUI through
        // them.
        this.addMouseMotionListener(new PageMouseMotionHandler(this, gui));

        this.addMouseWheelListener(new PageMouseWheelHandler(this, gui));

        viewer.getZoom().addListener(new ZoomChangeListener(this, gui));

        // Split-pane divider positions come from settings entries 1 and 2.
        viewer.setDividerLocations(gui.getSettings().getValue(1), gui.getSettings().getValue(2));
        ((PdfDecoderImpl) decode_pdf).removeAll();
        // The cast requires the GUI's display pane to be a JSplitPane; any other pane type fails
        // here with a ClassCastException.
        final JSplitPane rightTabArea=((JSplitPane)gui.getDisplayPane());
        // The listener sits on the right component, so resizing that area reaches this view, the
        // GUI and the decoder together.
        rightTabArea.getRightComponent().addComponentListener(new PaneResizeListener(this,gui,decode_pdf));

        Dimension size=((JSplitPane)gui.getDisplayPane()).getRightComponent().getSize();
        // Width is reduced by 2 pixels and height kept, so a right component of 802x600 gives the
        // decoder 800x600.
        size.setSize(size.getWidth()-2, size.getHeight());

        ((PdfDecoderImpl) decode_pdf).setSize(size);

        ((PdfDecoderImpl) decode_pdf).setLayout(new BorderLayout());
        // The view goes in under the constraint text messages[2]; if BorderLayout rejects that
        // constraint, the IllegalArgumentException is shown to the user and the viewer is closed.
        try {
            ((PdfDecoderImpl) decode_pdf).add(messages[2], this);
        } catch (final IllegalArgumentException e) {
            gui.showMessage(StringUtils.getMessage(messages[1]) + ' ' + e);

            // closeViewer runs at once on the event dispatch thread; from any other thread it is
            // queued there through CloseViewerTask.
            if (SwingUtilities.isEventDispatchThread()) {
                gui.closeViewer(1, 2);
            } else {
                SwingUtilities.invokeLater(new CloseViewerTask(this,gui));
            }
        }
    }

    @Override
	public final void resetPage(final int mode, final int pageToReset) {
    }


    @Override
	public void setup(float scaling, final int rotation,final int pageNum, final DynamicRenderer dynamicRenderer, final boolean usePageNumberInfo) {
        // Only rotation reaches the viewer; scaling, page number, renderer and the page-number
        // flag are ignored.
        viewer.setRotation(rotation);
    }

    @Override
	public int[] getViewportSize(final int currentPage) {
        //Get current viewport size
        final int w = (int) ((PdfDecoderImpl) viewer.getDecoder()).getSize().getWidth();
        final int h = (int) ((PdfDecoderImpl) viewer.getDecoder()).getSize().getHeight();
        // Width and height come from the decoder component, not the page, and are truncated, so
        // 800.7 becomes 800.
        return new int[]{w, h};
    }

    @Override
	public void refreshDisplay() {
        viewer.refresh();
    }

    @Override
	public void updateScaling(final float scaling) {
        // keep the zoom in step with the decoder scaling
        if (viewer.getDecoder().getScaling() != viewer.getZoom().doubleValue()) {
            // The decoder's own scaling is used, not the argument, and the zoom is set only when
            // the two values differ.
            viewer.setZoom(viewer.getDecoder().getScaling());
        }
    }

    @Override
	public void resetView() {
    }


    @Override
    public int[] getCursorBox() {
        // An empty array rather than null, so callers can test its length without a null check.
        return new int[0];
    }

    @Override
	public void setCursorBox(int[] args) {
    }

    @Override
	public float getScale() {
        // Always 0, whatever the current zoom is.
        return 0;
    }

    @Override
	public boolean containsRegion(final DisplayRegion region) {
        // No region is ever reported as shown.
        return false;
    }

    @Override
	public void showRegion(final DisplayRegion region, final boolean wait) {

    }


    @Override
	public double getZoomFactor() {
        // Each unsupported method throws with its own entry of messages.
        throw new UnsupportedOperationException(messages[7]);
    }

    @Override
	public Rectangle getDisplayBounds() {
        throw new UnsupportedOperationException(messages[5]);
    }

    @Override
	public int[] getVisibleArea() {
        throw new UnsupportedOperationException(messages[3]);
    }

    @Override
	public void scrollToRectangle(final Rectangle rectangle, final boolean mode) {
        throw new UnsupportedOperationException(messages[0]);
    }


    @Override
	public void onDisplayEvent(final DisplayEvent displayEvent) {
    }


    @Override
	public void updateDisplay() {
    }

    @Override
	public void setCurrentPage(final int page) {
    }

    @Override
	public void resetDisplay() {
    }

    @Override
	public void setInset(final boolean inset) {
    }

    @Override
	public void updateInset(final boolean inset) {
    }

    @Override
	public void paintForms(final Graphics2D g2, final AcroFormData formData, final TextLayer textHighlight) {
    }

    @Override
	public void drawSelection(final Rectangle selectionRect, final Color defaultColor, final int iFormHighlight, final int currentPage, final int mouseMode) {
    }


    @Override
	public void copyRectangle(int[] rectCopy, final int iCurrentX1, final int iCurrentX2, final int iCurrentY1, final int iCurrentY2) {
    }


    @Override
	public void stopDisplay() {
    }


    @Override
	public void clearDisplay() {
    }


    @Override
	public void refreshViewer() {
    }


    @Override
	public void setMode(final int mode) {
    }


    @Override
	public void paintPage(final Graphics g2, final float scaling) {
    }

    @Override
	public int getPageOffset(final int page) {
        // Every page gets offset 0.
        return 0;
    }

    @Override
	public void refreshAnnotations(final boolean showAnnotations, final RenderState r) {
    }

    @Override
	public void checkForm(final int x, final Object interactiveForm) {
    }

    @Override
	public int adjustX(final int x) {
        // Both adjust methods return 0 whatever their inputs.
        return 0;
    }

    @Override
	public int adjustY(final int x, final float y) {
        return 0;
    }


    @Override
	public AffineTransform getTransform(final int[] box) {
        // Both getTransform overloads return null, so callers must handle a missing transform.
        return null;
    }

    @Override
	public AffineTransform getTransform(final Rectangle multiBox) {
        return null;
    }

    @Override
	public void setSelectionBox(final Rectangle multiBox) {
    }


    @Override
	public void paintForms(final Pane fxDisplayPane, final AcroFormData formData, final TextLayer textHighlight) {

        throw new UnsupportedOperationException(messages[4]);
    }

    @Override
	public Rectangle getPageArea() {

        throw new UnsupportedOperationException(messages[6]);
    }

    /**
     * Set once in the static initializer; the methods here read indices 0 to 7.
     */
    private static final String[]  messages;

    // decode the message strings
    static {
        final String[] encoded = {"", "", "", "", "", "", "", ""};
        // One output entry for each input entry, in the same order.
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                final int key;
                // The key repeats every five characters: positions 0 and 5 share a key, as do 1
                // and 6.
                switch (pos % 5) {
                    case 0:
                        key = 126;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 91;
                        break;
                    case 3:
                        key = 97;
                        break;
                    default:
                        key = 125;
                        break;
                }
                // XOR with the same key is its own inverse, so this one pass turns each stored
                // character back into text.
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            // Interning makes each text share the pooled String instance.
            decoded[index] = new String(chars).intern();
        }
        // The array is assigned only after every entry is filled, so later reads never see a
        // partly filled table.
        messages = decoded;
    }

}
