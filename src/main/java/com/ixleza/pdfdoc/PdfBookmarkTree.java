/*
 * Holds the top-level bookmark list of a PDF document and converts it to and from the mid-level
 * outline structure, and validates it. fromMLPdfOutline walks an outline's sibling chain into a
 * new tree. toMLPdfOutline links one outline item per bookmark into a doubly linked chain and
 * records its first and last items. Validation needs a context from makeRepairContext, which
 * accepts only document parents. validate then hands each bookmark the visitor yields a context
 * derived from that tree context.
 */
package com.ixleza.pdfdoc;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.Document;
import com.ixleza.pdfdoc.midlevel.PdfOutline;
import com.ixleza.pdfdoc.midlevel.PdfOutlineItem;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

/**
 * Implements a class where bookmarks can be easily managed.
 */
public class PdfBookmarkTree implements Validatable
{
    // //////////////////////////////////////////////////////////////////////////////////////
    /// PdfBookmarkTree_0
    // //////////////////////////////////////////////////////////////////////////////////////

    private PdfBookmarkList bookmarks;

    /**
     * Indexes used here: 0 for a rejected validation context, 1 for a null bookmark, 2 for a
     * failed item conversion and 3 for a rejected parent; 0 and 3 are followed by a class name.
     */
    private static final String[] MESSAGES;

    static
    {
        // The messages are stored scrambled and restored with a repeating five-value XOR mask.
        String[] scrambled = { "", "", "", "" };
        String[] messages = new String[scrambled.length];
        for (int index = 0; index < scrambled.length; index++)
        {
            char[] chars = scrambled[index].toCharArray();
            int pos = 0;
            while (pos < chars.length)
            {
                int mask;
                // The mask cycles with the position modulo 5, so position 7 takes the case 2 mask
                // and position 10 starts the cycle again at case 0.
                switch (pos % 5)
                {
                    case 0:
                        mask = 54;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    default:
                        mask = 8;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            messages[index] = new String(chars).intern();
        }
        MESSAGES = messages;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// PdfBookmarkTree_0
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Initializes a new instance of the {@code PdfBookmarkTree} class.
     */
    public PdfBookmarkTree()
    {
        // This is the only call to the private setter, so getBookmarks never returns null and
        // callers change the tree by mutating the returned list.
        setBookmarks(new PdfBookmarkList());
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// Bookmarks
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the list of bookmarks for this PdfBookmarkTree.
     *
     * @return the list of top-level bookmarks in this tree.
     */
    final public PdfBookmarkList getBookmarks()
    {
        return bookmarks;
    }
    private final void setBookmarks(PdfBookmarkList value)
    {
        bookmarks = value;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// Methods
    // //////////////////////////////////////////////////////////////////////////////////////

    /** @exclude */
    @AtalaInternal
    public static PdfBookmarkTree fromMLPdfOutline(DocumentReader reader, PdfOutline outline)
    {
        PdfBookmarkTree result = new PdfBookmarkTree();
        for (PdfOutlineItem outlineItem = outline.getFirst();
             outlineItem != null;
             outlineItem = outlineItem.getNext()) {
            // A null conversion result is skipped, so the tree can hold fewer bookmarks than the
            // outline has items.
            PdfBookmark newBookmark = PdfBookmark.fromMLPdfOutlineItem(reader, outlineItem);
            if (newBookmark != null)
                result.getBookmarks().add(newBookmark);

            // Stops at the outline's recorded last item even when getNext continues past it; if
            // that item is never reached, a null next ends the loop instead.
            if (outlineItem == outline.getLast())
                break;
        }
        return result;
    }

    /** @exclude */
    @AtalaInternal
    public PdfOutline toMLPdfOutline(Document owner, PdfDocumentWriter writer)
    {
        // An empty tree yields null rather than an empty outline, so callers must handle a missing
        // outline.
        if (getBookmarks().size() == 0)
            return null;

        PdfOutlineItem first = null;
        PdfOutlineItem last = null;
        PdfOutlineItem prevItem = null;

        PdfOutline mlBookmarkTree = new PdfOutline();
        for (int i = 0; i < getBookmarks().size(); i++)
        {
            PdfOutlineItem currItem;
            final PdfBookmark curr = getBookmarks().get(i);

            // A null entry aborts the whole conversion rather than leaving a gap in the sibling
            // chain.
            if (curr == null)
                throw new PdfException(MESSAGES[1]);

            // Every item is created with the new outline as its parent.
            currItem = curr.toMLPdfOutlineItem(owner, mlBookmarkTree, writer);
            if (currItem == null)
                throw new PdfException(MESSAGES[2]);

            // With a single bookmark, i is 0 and size - 1 is 0, so first and last are the same
            // item.
            if (i == 0)
                first = currItem;

            if (i == getBookmarks().size() - 1)
                last = currItem;

            // Links each item to its predecessor both ways. For bookmarks A, B and C this sets
            // A.next=B, B.prev=A, B.next=C and C.prev=B, and leaves A's prev and C's next unset.
            if (prevItem != null)
            {
                currItem.setPrev(prevItem);
                prevItem.setNext(currItem);
            }
            prevItem = currItem;
        }

        mlBookmarkTree.setFirst(first);
        mlBookmarkTree.setLast(last);
        // Runs only after the chain is linked and its ends are set.
        mlBookmarkTree.calculateCount();
        return mlBookmarkTree;
    }

    /**
     * Creates the repair context used when validating the bookmarks of this tree.
     * The parent object must be a {@link PdfDocument} or a {@link PdfGeneratedDocument}.
     *
     * See {@link Validatable}.
     */
    public RepairContext makeRepairContext(Object parentObject)
    {
        // Any other parent type is rejected, and the message names the class that was passed.
        if (parentObject instanceof PdfDocument || parentObject instanceof PdfGeneratedDocument)
            return new BookmarkTreeRepairContext(parentObject);
        throw new IllegalArgumentException(MESSAGES[3] + parentObject.getClass().getName());
    }

    /** {@inheritDoc} */
    @Override
    public void validate(ProblemList problemList, RepairContext context)
    {
        BookmarkTreeRepairContext treeContext = (BookmarkTreeRepairContext) TypeCast.as(context, BookmarkTreeRepairContext.class);
        // The null check rejects any context the cast does not yield, for example one that
        // makeRepairContext did not build.
        if (treeContext == null)
            throw new IllegalArgumentException(MESSAGES[0] + context.getClass().getName());

        for (PdfBookmarkResult result : new PdfBookmarkVisitor(this, false))
        {
            // Each bookmark derives its own context from the tree context before it validates, so
            // all problems collect in the one shared list.
            RepairContext bmContext = result.getBookmark().makeRepairContext(treeContext);
            result.getBookmark().validate(problemList, bmContext);
        }
    }
}
