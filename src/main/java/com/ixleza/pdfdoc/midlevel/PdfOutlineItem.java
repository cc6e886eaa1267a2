/*
 * One node of the outline tree: it inherits First, Last, Count and calculateCount from the outline
 * root, so an item holds its own items exactly as the root does, and adds the parent and sibling
 * links that calculateCount follows through getNext.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * An outline item: its title, its place among its siblings (Parent, Prev, Next), its own items (First, Last,
 * Count) and the destination it goes to, or the action it performs.
 */
public class PdfOutlineItem extends PdfOutline {
    private String title;
    private PdfOutline parent;
    private PdfOutlineItem prev;
    private PdfOutlineItem next;
    private ExplicitDestination dest;
    private Action a;

    @PdfProperty
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Flag 1 alone: always written, as an indirect reference; typed as PdfOutline so the parent
     * may be the root or another item.
     */
    @PdfProperty(flags = 1)
    public PdfOutline getParent() {
        return parent;
    }

    public void setParent(PdfOutline parent) {
        this.parent = parent;
    }

    @PdfProperty(flags = 5)
    public PdfOutlineItem getPrev() {
        return prev;
    }

    public void setPrev(PdfOutlineItem prev) {
        this.prev = prev;
    }

    @PdfProperty(flags = 5)
    public PdfOutlineItem getNext() {
        return next;
    }

    public void setNext(PdfOutlineItem next) {
        this.next = next;
    }

    @PdfProperty(flags = 4)
    public ExplicitDestination getDest() {
        return dest;
    }

    public void setDest(ExplicitDestination dest) {
        this.dest = dest;
    }

    @PdfProperty(flags = 4, version = 1.1)
    public Action getA() {
        return a;
    }

    public void setA(Action a) {
        this.a = a;
    }
}
