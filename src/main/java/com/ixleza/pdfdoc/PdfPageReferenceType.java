package com.ixleza.pdfdoc;

/**
 * The strategies a PdfPageReference uses to refer to a page.
 */
public enum PdfPageReferenceType
{
    /**
     * By the page's index in the top-most page collection.
     */
    INDEXED
}
