/*
 * Holds the colour space array once it has been built for a resource; the array reference is fixed
 * at construction and never replaced.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.colors;

import com.ixleza.pdfdoc.internals.PdfObjectArray;

/** The PDF colour space array made for a colour space resource. */
public class ColorSpaceHolder {
    private final PdfObjectArray colorSpace;

    public ColorSpaceHolder(PdfObjectArray colorSpace) {
        this.colorSpace = colorSpace;
    }

    public PdfObjectArray getColorSpace() {
        return colorSpace;
    }
}
