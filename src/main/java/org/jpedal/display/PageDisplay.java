package org.jpedal.display;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import org.jpedal.exception.PdfException;

/**
 * What shows the decoder's pages. The Swing members of the page view live in
 * display.swing.BasePageView.
 */
public interface PageDisplay {

    void refreshDisplay();

    void paintPage(Graphics g2, float scaling);

    AffineTransform getTransform(Rectangle multiBox) throws PdfException;

    AffineTransform getTransform(int[] box) throws PdfException;
}
