/*
 * Only two kinds, image and form, are modelled; neither carries a value.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * Values of an XObject's Subtype entry.
 */
public enum PdfSubtype {
    IMAGE, FORM
}
