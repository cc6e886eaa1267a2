/*
 * Holds a destination waiting for its page: resolve walks the catalog's page tree to the numbered
 * leaf page and sets it on the destination. With no tree or no such page the destination is left
 * unchanged.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A destination given by page number, bound to its page once the catalog's page tree is read.
 */
public class PendingDestination {
    private final ExplicitDestination destination;
    private final Document catalog;
    private final int pageNumber;
    private final DocumentReader reader;

    public PendingDestination(ExplicitDestination destination, Document catalog, int pageNumber, DocumentReader reader, ExplicitDestination source) {
        this.destination = destination;
        this.catalog = catalog;
        this.pageNumber = pageNumber;
        this.reader = reader;
    }

    /**
     * Sets the destination's page to the page of that number (0 = first), if the tree has it.
     */
    public void resolve() {
        // A one-element array, so all recursive calls share the same countdown.
        int[] left = {pageNumber};
        PageNode page = catalog.getPages() == null ? null : find(catalog.getPages(), left);
        if (page != null) {
            destination.setPage(page.getSourceProxy() != null ? page.getSourceProxy() : new PageReference(page));
        }
    }

    private static PageNode find(PageTree tree, int[] left) {
        for (PageNode kid : tree.getKids()) {
            if (kid instanceof PageTree) {
                PageNode found = find((PageTree) kid, left);
                if (found != null) {
                    return found;
                }
            } else if (left[0]-- == 0) {
                return kid;
            }
        }
        return null;
    }
}
