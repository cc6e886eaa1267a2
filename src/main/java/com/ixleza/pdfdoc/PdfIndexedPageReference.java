package com.ixleza.pdfdoc;

/**
 * Represents a PdfBookmark or PdfLinkParams that refers to a page
 * in the PdfDocument using an index.
 */
public class PdfIndexedPageReference extends PdfPageReference
{
    // //////////////////////////////////////////////////////////////////////////////////////
    /// PdfIndexedPageReference_0
    // //////////////////////////////////////////////////////////////////////////////////////

    private int pageIndex;

    private static final String NEGATIVE_INDEX_MESSAGE;

    static
    {
        // The message is stored scrambled and restored with a repeating five-value XOR mask.
        char[] chars = "".toCharArray();
        int pos = 0;
        while (pos < chars.length)
        {
            int mask;
            switch (pos % 5)
            {
                case 0:
                    mask = 124;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 127;
                    break;
                case 3:
                    mask = 31;
                    break;
                default:
                    mask = 33;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
            pos++;
        }
        NEGATIVE_INDEX_MESSAGE = new String(chars).intern();
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// ReferenceType
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the reference type of a particular bookmark/link.
     */
    @Override
    public PdfPageReferenceType getReferenceType()
    {
        return PdfPageReferenceType.INDEXED;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// PdfIndexedPageReference_0
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor specifying the page index in the top-most page collection
     *
     * @param pageIndex 0 based page index
     * @throws IllegalArgumentException if pageIndex is negative.
     */
    public PdfIndexedPageReference(int pageIndex)
    {
        setPageIndex(pageIndex);
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// PageIndex
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the 0-based page index of the bookmark or link.
     *
     * @return the index of the page in the top level collection
     */
    final public int getPageIndex()
    {
        return pageIndex;
    }
    /**
     * Sets the 0-based page index of the bookmark or link.
     *
     * @param value the index of the page in the top level collection
     * @throws IllegalArgumentException the specific page index is a negative number
     */
    final public void setPageIndex(int value)
    {
        if (value < 0)
        {
            throw new IllegalArgumentException(NEGATIVE_INDEX_MESSAGE);
        }
        pageIndex = value;
    }
}
