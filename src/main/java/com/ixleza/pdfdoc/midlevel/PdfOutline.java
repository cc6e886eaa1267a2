/*
 * Models the root of a document outline: it keeps the first and last top-level items and a count.
 * calculateCount walks the items through their Next links and recurses into each item's own items,
 * since every item is itself an outline, so one call on the root sets every Count below it.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The outline dictionary: the first and last of its top-level items, linked by Next and Prev, and the number of
 * items under it.
 */
public class PdfOutline extends DelayableObject {
    private PdfOutlineItem first;
    private PdfOutlineItem last;
    private int count;

    @PdfProperty(flags = 5)
    public PdfOutlineItem getFirst() {
        return first;
    }

    public void setFirst(PdfOutlineItem first) {
        this.first = first;
    }

    @PdfProperty(flags = 5)
    public PdfOutlineItem getLast() {
        return last;
    }

    public void setLast(PdfOutlineItem last) {
        this.last = last;
    }

    @PdfProperty(flags = 4)
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Sets the Count of this outline and of every item under it to the number of items below it (all items
     * open), and returns it.
     */
    public int calculateCount() {
        int n = 0;
        // Each item adds itself plus everything beneath it; e.g. two top-level items, the first
        // with three childless children, give (1 + 3) + (1 + 0) = 5.
        for (PdfOutlineItem item = getFirst(); item != null; item = item.getNext()) {
            n += 1 + item.calculateCount();
        }
        setCount(n);
        return n;
    }
}
