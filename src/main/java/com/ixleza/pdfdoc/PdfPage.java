package com.ixleza.pdfdoc;

import com.ixleza.products.AtalaInternal;

import javax.imageio.stream.ImageInputStream;

/**
 * Represents a page in a PdfDocument
 */
public class PdfPage extends BasePage
{
    // //////////////////////////////////////////////////////////////////////////////////////
    /// PdfPage_0
    // //////////////////////////////////////////////////////////////////////////////////////

    private PdfDocument parent;
    private int frame;
    private ImageInputStream stream;
    private PdfPageRotation rotation;

    @AtalaInternal
    PdfPage(PdfDocument parent, ImageInputStream stream, int frame)
    {
        this.parent = parent;
        this.stream = stream;
        this.frame = frame;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// Stream
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the stream that the page lives in
     */
    final public ImageInputStream getStream()
    {
        return stream;
    }
    @AtalaInternal
    final void setStream(ImageInputStream value)
    {
        stream = value;
    }

    /**
     * Gets the frame number of the page
     */
    final public int getFrame()
    {
        return frame;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// Parent
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Return the parent that owns this page.
     */
    @AtalaInternal
    final public PdfDocument getParent()
    {
        return parent;
    }
    @AtalaInternal
    final void setParent(PdfDocument value)
    {
        parent = value;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /// Rotation
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the rotation of the page; null until one is set.
     */
    final public PdfPageRotation getRotation()
    {
        return rotation;
    }
    /**
     * Sets the rotation of the page
     */
    final public void setRotation(PdfPageRotation value)
    {
        rotation = value;
    }
}
