/*
 * Refers to a page in one of two ways and compares on whichever it holds: by reader and
 * cross-reference entry, loading the page the first time getPage is called, or directly by a page
 * object.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A page as a destination sees it: its entry in a file read (loaded on demand), or a page object of a
 * document being written.
 */
public class PageReference {
    private final DocumentReader reader;
    private final ObjectReference xrefEntry;
    private PageNode page;

    public PageReference(DocumentReader reader, ObjectReference xrefEntry) {
        this.reader = reader;
        this.xrefEntry = xrefEntry;
    }

    public PageReference(PageNode page) {
        this(null, null);
        this.page = page;
    }

    /**
     * A reference to no known page (a destination that names none).
     */
    public static PageReference emptyPage(DocumentReader reader) {
        return new PageReference(reader, null);
    }

    public DocumentReader getReader() {
        return reader;
    }

    public ObjectReference getXrefEntry() {
        return xrefEntry;
    }

    /**
     * Loads only once, because the loaded node is cached in page; without a reader or an entry,
     * the stored page is returned, and it may be null.
     */
    public PageNode getPage() {
        if (page == null && reader != null && xrefEntry != null) {
            page = (PageNode) reader.getObject(xrefEntry.getID(), xrefEntry.getGeneration(), PdfPage.class);
        }
        return page;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PageReference)) {
            return false;
        }
        PageReference other = (PageReference) o;
        // With an entry, equal means the same reader object and an equal entry; otherwise it means
        // the same page object, so two references with neither an entry nor a page are never
        // equal.
        return xrefEntry != null ? reader == other.reader && xrefEntry.equals(other.xrefEntry) : page != null && page == other.page;
    }

    @Override
    public int hashCode() {
        return xrefEntry != null ? xrefEntry.hashCode() : System.identityHashCode(page);
    }
}
