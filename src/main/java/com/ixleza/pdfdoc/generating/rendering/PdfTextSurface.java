package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.geometry.PdfPoint;

/** The surface a page renderer draws text on. */
public abstract class PdfTextSurface {
    /**
     * Shows one line of text in the font under that resource name, at that size, its baseline starting at the
     * location.
     */
    public abstract void showText(String text, String fontResourceName, double fontSize, PdfPoint location);
}
