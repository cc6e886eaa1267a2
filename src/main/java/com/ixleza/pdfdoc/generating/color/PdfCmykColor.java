/*
 * A PdfColor built from four components, in the order cyan, magenta, yellow, black.
 */
package com.ixleza.pdfdoc.generating.color;

/**
 * A colour of the CMYK device space: cyan, magenta, yellow and black, each from 0 to 1.
 */
public class PdfCmykColor extends PdfColor {
    private static final long serialVersionUID = 1L;

    public PdfCmykColor(double cyan, double magenta, double yellow, double black) {
        super(cyan, magenta, yellow, black);
    }
}
