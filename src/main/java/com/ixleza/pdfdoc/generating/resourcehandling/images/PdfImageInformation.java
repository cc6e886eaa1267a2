/*
 * Describes an image's pixel size, channels, bit depth, existing compression and colour space.
 * PdfImageResource reads these when it builds the XObject.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

/** What a placed image needs to know of an image: its size in pixels. */
public class PdfImageInformation {
    private final int width;
    private final int height;

    /**
     * Leaves channels and bitsPerChannel at 0, and the compression and colour-space info at null.
     */
    public PdfImageInformation(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Set only by the full constructor; there are no setters.
     */
    private int channels;
    private int bitsPerChannel;
    private PdfImageCompression compression;
    private PdfImageColorSpaceInfo colorSpaceInfo;

    /**
     * @param compression the compression the image's data already has (a JPEG passed through), or null
     */
    public PdfImageInformation(int width, int height, int channels, int bitsPerChannel, PdfImageCompression compression,
            PdfImageColorSpaceInfo colorSpaceInfo) {
        this(width, height);
        this.channels = channels;
        this.bitsPerChannel = bitsPerChannel;
        this.compression = compression;
        this.colorSpaceInfo = colorSpaceInfo;
    }

    public int getChannels() {
        return channels;
    }

    public int getBitsPerChannel() {
        return bitsPerChannel;
    }

    public PdfImageCompression getCompression() {
        return compression;
    }

    public PdfImageColorSpaceInfo getColorSpaceInfo() {
        return colorSpaceInfo;
    }
}
