/*
 * Maps an area given in PDF units through the page transform to decoder-panel coordinates, pads
 * it, and queues a Swing scroll that brings it into view.
 */
package org.jpedal.examples.viewer.commands;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jpedal.PdfDecoder;
import org.jpedal.exception.PdfException;

/**
 * Scrolls the page view so that an area of the shown page (x, y, w, h in PDF units) can be seen.
 */
public class ScrollToHighlight {

    /**
     * the JavaFX decoder pane's view is not scrolled
     */
    public static void scrollToArea(final int[] area, final int page, final PdfDecoder decoder) {
        if (!(decoder instanceof JComponent)) {
            return;
        }
        try {
            final Rectangle box = decoder.getPages().getTransform(area)
                    .createTransformedShape(new Rectangle(area[0], area[1], area[2], area[3])).getBounds();
            // Pads by the box height on every side so that nearby lines show as well. For example,
            // a 100 by 12 box at (50, 200) becomes 124 by 36 at (38, 188).
            box.grow(box.height, box.height);

            //after the page has been shown and the view set back to its top
            SwingUtilities.invokeLater(() -> ((JComponent) decoder).scrollRectToVisible(box));
        } catch (final PdfException e) {
            e.printStackTrace();
        }
    }
}
