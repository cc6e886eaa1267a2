/*
 * Collects every bookmark of a tree into a flat list in the constructor, then iterates over that
 * list. Changes made to the tree after construction are not seen.
 */
package com.ixleza.pdfdoc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Walks the bookmarks of a tree depth first: each bookmark before its children, or after them when
 * childrenFirst is set.
 */
public class PdfBookmarkVisitor implements Iterable<PdfBookmarkResult>
{
    /**
     * Filled once by the constructor; iterator() walks this snapshot.
     */
    private final List<PdfBookmarkResult> results = new ArrayList<PdfBookmarkResult>();

    public PdfBookmarkVisitor(PdfBookmarkTree tree, boolean childrenFirst)
    {
        visit(tree.getBookmarks(), childrenFirst);
    }

    private void visit(PdfBookmarkList bookmarks, boolean childrenFirst)
    {
        for (PdfBookmark bookmark : bookmarks)
        {
            // For a bookmark A with children B and C, parent-first order gives A, B, C and
            // children-first order gives B, C, A.
            if (!childrenFirst)
                results.add(new PdfBookmarkResult(bookmark));
            visit(bookmark.getChildBookmarks(), childrenFirst);
            if (childrenFirst)
                results.add(new PdfBookmarkResult(bookmark));
        }
    }

    public Iterator<PdfBookmarkResult> iterator()
    {
        return results.iterator();
    }
}
