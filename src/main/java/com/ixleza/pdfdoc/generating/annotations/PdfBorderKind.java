/*
 * Plain enum of the five border drawing styles, with no conversions.
 */
package com.ixleza.pdfdoc.generating.annotations;

/**
 * How a widget's border is drawn (the S entry of its border style).
 */
public enum PdfBorderKind {
    SOLID, DASHED, BEVELED, INSET, UNDERLINE
}
