package com.ixleza.pdfdoc.midlevel;

/**
 * A value that a mid-level object writes as one of its entries.
 */
public interface PdfSerializable {
}
