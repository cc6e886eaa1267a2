/*
 * Holds one bookmark of an outline and converts it to and from the mid-level outline items of a
 * PDF. Reading goes from a PdfOutlineItem through its destination (direct, through a GoTo action,
 * or named) to a page index, found by flattening the page tree with pagesOf. Writing goes from
 * that index back to a PageNode of the owner document. Children are converted recursively in both
 * directions, so the bookmark tree mirrors the outline's First/Next/Last chain. Validation has
 * nothing to check and only passes the tree's context down.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.Document;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.ExplicitDestination;
import com.ixleza.pdfdoc.midlevel.GoToAction;
import com.ixleza.pdfdoc.midlevel.PageNode;
import com.ixleza.pdfdoc.midlevel.PageReference;
import com.ixleza.pdfdoc.midlevel.PageTree;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfOutline;
import com.ixleza.pdfdoc.midlevel.PdfOutlineItem;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

import java.util.ArrayList;
import java.util.List;

/**
 * A bookmark: its text, the page it goes to and its child bookmarks.
 */
public class PdfBookmark implements Validatable
{
    private String text;
    /**
     * Null when the destination page could not be resolved to an index.
     */
    private PdfPageReference pageReference;
    /**
     * Starts empty and is never null; both conversions add children to it in outline order.
     */
    private PdfBookmarkList childBookmarks = new PdfBookmarkList();

    public PdfBookmark(String text, PdfPageReference pageReference)
    {
        this.text = text;
        this.pageReference = pageReference;
    }

    public String getText()
    {
        return text;
    }

    public PdfPageReference getPageReference()
    {
        return pageReference;
    }

    public PdfBookmarkList getChildBookmarks()
    {
        return childBookmarks;
    }

    /**
     * Makes the bookmark of an outline item read from a file, with the bookmarks of its items. A destination
     * (its Dest, or the destination of its GoTo action; a named one looked up in the catalog) on a page of the
     * document refers to that page by its index.
     */
    public static PdfBookmark fromMLPdfOutlineItem(DocumentReader reader, PdfOutlineItem item)
    {
        PdfIndexedPageReference target = null;
        // A Dest entry wins over the action. Only a GoTo action supplies a destination; any other
        // action gives none.
        ExplicitDestination dest = item.getDest() != null ? item.getDest()
                : item.getA() instanceof GoToAction ? ((GoToAction) item.getA()).getD() : null;
        // A named destination is resolved through the catalog first, so that its page can be
        // compared below.
        if (dest != null && dest.getDestName() != null)
            dest = dest.flattenNamedDestination(reader.getCatalog());
        // Any level of this chain can be absent; target then stays null and the bookmark has no
        // page.
        if (dest != null && dest.getPage() != null && dest.getPage().getPage() != null)
        {
            // The index is the page's position in a depth-first walk of the whole page tree. A
            // page outside that tree gives -1, and the bookmark then gets no reference.
            int index = pagesOf(reader.getCatalog().getPages()).indexOf(dest.getPage().getPage());
            if (index >= 0)
                target = new PdfIndexedPageReference(index);
        }
        PdfBookmark bookmark = new PdfBookmark(item.getTitle(), target);
        // Walks the sibling chain from First. Stopping at Last as well as at a null Next keeps the
        // walk from running past the item's own last child.
        for (PdfOutlineItem child = item.getFirst(); child != null; child = child.getNext())
        {
            bookmark.getChildBookmarks().add(fromMLPdfOutlineItem(reader, child));
            if (child == item.getLast())
                break;
        }
        return bookmark;
    }

    /**
     * Makes the outline item of this bookmark, with the items of its children, for a document being written.
     * The page index is looked up in the document's pages.
     */
    public PdfOutlineItem toMLPdfOutlineItem(Document owner, PdfOutline parent, PdfDocumentWriter writer)
    {
        PdfOutlineItem item = new PdfOutlineItem();
        item.setTitle(getText());
        item.setParent(parent);
        // Only an indexed reference becomes a destination; any other reference type, or null,
        // leaves the item without a Dest.
        if (getPageReference() instanceof PdfIndexedPageReference)
        {
            ExplicitDestination dest = new ExplicitDestination();
            List<PageNode> pages = pagesOf(owner.getPages());
            int index = ((PdfIndexedPageReference) getPageReference()).getPageIndex();
            // An index at or past the page count gives a PageReference to null instead of
            // throwing; for example, index 5 in a three-page document.
            dest.setPage(new PageReference(index < pages.size() ? pages.get(index) : null));
            item.setDest(dest);
        }
        // Links the children as a doubly linked chain. The first child becomes First, each later
        // child gets its Prev and Next set, and the last one becomes Last. With no children, First
        // and Last both stay null.
        PdfOutlineItem prev = null;
        for (PdfBookmark child : getChildBookmarks())
        {
            // The child's parent is this item, not the outline that was passed in.
            PdfOutlineItem childItem = child.toMLPdfOutlineItem(owner, item, writer);
            if (prev == null)
                item.setFirst(childItem);
            else
            {
                prev.setNext(childItem);
                childItem.setPrev(prev);
            }
            prev = childItem;
        }
        item.setLast(prev);
        return item;
    }

    /**
     * A bookmark is validated in the context of its tree.
     */
    public RepairContext makeRepairContext(Object parentObject)
    {
        // The parent object must already be a RepairContext, such as a BookmarkTreeRepairContext;
        // anything else fails with a ClassCastException.
        return (RepairContext) parentObject;
    }

    /**
     * A bookmark has no rule of its own to check.
     */
    public void validate(ProblemList problemList, RepairContext context)
    {
    }

    /**
     * The pages under a node of the page tree, in order.
     */
    private static List<PageNode> pagesOf(PageNode node)
    {
        List<PageNode> pages = new ArrayList<PageNode>();
        // Collects the leaves in tree order. For example, a root with kids [tree(A, B), C] gives
        // [A, B, C], and a null node gives an empty list.
        if (node instanceof PageTree)
        {
            for (PageNode kid : ((PageTree) node).getKids())
                pages.addAll(pagesOf(kid));
        }
        else if (node != null)
            pages.add(node);
        return pages;
    }
}
