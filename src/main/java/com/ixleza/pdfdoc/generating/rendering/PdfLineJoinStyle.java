/*
 * Lists the join styles, whose ordinals 0, 1 and 2 are the j values.
 */
package com.ixleza.pdfdoc.generating.rendering;

/** The shape at the corners of stroked paths. */
public enum PdfLineJoinStyle {
    MITERED, ROUND, BEVEL;

    /** The value of the PDF line join operator (j). */
    public int toMLLineJoinStyle() {
        return ordinal();
    }
}
