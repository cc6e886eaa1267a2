/*
 * Values a dictionary's Type entry can take in this model.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * Values of a dictionary's Type entry.
 */
public enum PdfElementType {
    FONT, ANNOT, ACTION, PAGE, PAGES, CATALOG, X_OBJECT, OUTPUT_INTENT, METADATA, ENCRYPT
}
