package com.ixleza.pdfdoc.generating.resourcehandling.images;

/** An image of the document's resources. */
public class PdfImageResource {
    private final PdfImageInformation imageInfo;

    public PdfImageResource(PdfImageInformation imageInfo) {
        this.imageInfo = imageInfo;
    }

    public PdfImageInformation getImageInfo() {
        return imageInfo;
    }
}
