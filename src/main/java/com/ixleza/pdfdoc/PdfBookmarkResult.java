/*
 * Wraps a bookmark met during a PdfBookmarkVisitor walk; the constructor is package-private, so
 * only this package makes them.
 */
package com.ixleza.pdfdoc;

/**
 * A bookmark met by a {@link PdfBookmarkVisitor}.
 */
public class PdfBookmarkResult
{
    private final PdfBookmark bookmark;

    PdfBookmarkResult(PdfBookmark bookmark)
    {
        this.bookmark = bookmark;
    }

    public PdfBookmark getBookmark()
    {
        return bookmark;
    }
}
