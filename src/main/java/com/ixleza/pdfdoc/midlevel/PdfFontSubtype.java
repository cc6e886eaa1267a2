/*
 * Font kinds that a font dictionary's Subtype entry can name.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The kinds of fonts (the Subtype entry).
 */
public enum PdfFontSubtype {
    TYPE1, MM_TYPE1, TRUE_TYPE, TYPE3, TYPE0, CID_FONT_TYPE0, CID_FONT_TYPE2
}
