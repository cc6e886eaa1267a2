/*
 * PdfImageResource looks each name up in CompressionType, so each constant must exist there.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

/** The encodings of a PDF image's data. */
public enum PdfImageCodec {
    NONE, FLATE, DCT, CCITT_GROUP_4, JBIG2, JPX
}
