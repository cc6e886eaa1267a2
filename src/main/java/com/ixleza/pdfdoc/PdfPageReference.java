package com.ixleza.pdfdoc;

/**
 * Represents a PdfBookmark or PdfLinkParams that refers to a page
 * in a PdfDocument. This is the abstract base class for specific
 * strategies for referring to a PdfPage.
 */
public abstract class PdfPageReference
{
    // //////////////////////////////////////////////////////////////////////////////////////
    /// PdfPageReference_0
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * No constructor exposure on the abstract base class.
     */
    protected PdfPageReference()
    {

    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// ReferenceType
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the reference type of the page reference.
     *
     * This property represents the type of link that this instance represents.
     * A PdfIndexedPageReference reports INDEXED.
     */
    public abstract PdfPageReferenceType getReferenceType();
}
