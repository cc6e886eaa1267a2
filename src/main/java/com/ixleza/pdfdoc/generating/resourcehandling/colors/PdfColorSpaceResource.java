/*
 * Base type for colour space resources, carrying the holder of the built PDF array; the holder
 * stays null until a setter call supplies it.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.colors;

/** A colour space of the document's resources. */
public abstract class PdfColorSpaceResource {
    private ColorSpaceHolder colorSpaceHolder;

    /** The PDF array made for it, once it is made. */
    public ColorSpaceHolder getColorSpaceHolder() {
        return colorSpaceHolder;
    }

    /**
     * Replaces any earlier holder without a check.
     */
    public void setColorSpaceHolder(ColorSpaceHolder value) {
        colorSpaceHolder = value;
    }
}
