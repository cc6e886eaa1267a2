/*
 * Holds where one page lives, its stream and its frame within that stream, along with the size,
 * pixel format and resolution it was built with; all are fixed at construction.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;

import java.awt.Dimension;

import javax.imageio.stream.ImageInputStream;

/**
 * One page of a TIFF document: the stream it is in and its frame there, with its size, pixel
 * format and resolution.
 */
public class TiffPage {
    private final ImageInputStream stream;
    private final int frame;
    private final Dimension size;
    private final PixelFormat pixelFormat;
    private final Dpi resolution;

    public TiffPage(ImageInputStream stream, int frame, Dimension size, PixelFormat pixelFormat, Dpi resolution) {
        this.stream = stream;
        this.frame = frame;
        this.size = size;
        this.pixelFormat = pixelFormat;
        this.resolution = resolution;
    }

    /**
     * The same stream the page was built with; nothing here closes it.
     */
    public ImageInputStream getStream() {
        return stream;
    }

    public int getFrame() {
        return frame;
    }
}
