/*
 * Lists the cap styles, whose ordinals 0, 1 and 2 are the J values.
 */
package com.ixleza.pdfdoc.generating.rendering;

/** The shape at the ends of open stroked subpaths. */
public enum PdfLineCapStyle {
    BUTT, ROUND, PROJECTING_SQUARE;

    /** The value of the PDF line cap operator (J). */
    public int toMLLineCapStyle() {
        return ordinal();
    }
}
