/*
 * Holds the kids of a page tree node, sets their parent links when they are added through add, and
 * counts leaf pages recursively.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of pages of the page tree.
 */
public class PageTree extends PageNode {
    private List<PageNode> kids = new ArrayList<>();

    @PdfProperty(flags = 8)
    public final PdfElementType getType() {
        return PdfElementType.PAGES;
    }

    @PdfProperty(flags = 1, elementClass = PageNode.class)
    public final List<PageNode> getKids() {
        return kids;
    }

    public final void setKids(List<PageNode> value) {
        kids = value;
    }

    /**
     * Adds a page or node of pages as the last kid.
     */
    public final void add(PageNode node) {
        kids.add(node);
        // Sets the back-link so the kid's parent entry points here; setKids does not do this.
        node.setParent(this);
    }

    @PdfProperty
    public final int getCount() {
        int count = 0;
        for (PageNode kid : kids) {
            // A nested tree adds its own count and any other kid counts as one; kids [page, tree
            // of two pages, page] give 4, and an empty node gives 0.
            count += kid instanceof PageTree ? ((PageTree) kid).getCount() : 1;
        }
        return count;
    }
}
