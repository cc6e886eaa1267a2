/*
 * For unpaletted images PdfImageResource prefixes the name with "DEVICE_" to find its
 * ColorSpaceType.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

/** The colour space family of a PDF image. */
public enum PdfImageColorSpace {
    RGB, GRAY, CMYK, PALETTED
}
