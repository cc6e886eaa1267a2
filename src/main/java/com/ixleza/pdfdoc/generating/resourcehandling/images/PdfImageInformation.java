package com.ixleza.pdfdoc.generating.resourcehandling.images;

/** What a placed image needs to know of an image: its size in pixels. */
public class PdfImageInformation {
    private final int width;
    private final int height;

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
}
