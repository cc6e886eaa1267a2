package com.ixleza.pdfdoc.generating.resourcehandling.images;

/** JPEG 2000 settings: the quality. */
public class PdfJpxImageCodecDetails {
    private final double quality;

    public PdfJpxImageCodecDetails(double quality) {
        this.quality = quality;
    }

    public double getQuality() {
        return quality;
    }
}
