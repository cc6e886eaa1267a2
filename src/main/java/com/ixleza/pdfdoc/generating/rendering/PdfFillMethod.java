/*
 * Selects nonzero winding or even-odd as the inside test for fills and clips.
 */
package com.ixleza.pdfdoc.generating.rendering;

/** The rule that decides which points are inside a path. */
public enum PdfFillMethod {
    NON_ZERO_WINDING, EVEN_ODD
}
