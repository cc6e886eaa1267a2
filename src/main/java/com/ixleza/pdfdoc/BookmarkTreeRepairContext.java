/*
 * Carries the document that holds a bookmark tree, as the RepairContext that
 * PdfBookmark.makeRepairContext casts its parent object to.
 */
package com.ixleza.pdfdoc;

import com.ixleza.validation.RepairContext;

/**
 * The context in which the bookmarks of a tree are validated: the document that holds the tree.
 */
public class BookmarkTreeRepairContext implements RepairContext
{
    /**
     * Stored as Object, so any document type can be passed.
     */
    private final Object document;

    public BookmarkTreeRepairContext(Object document)
    {
        this.document = document;
    }
}
