/*
 * Carries a JPEG quality; the constructor does not check that it lies within range.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

/** JPEG settings: the quality, 1..100. */
public class PdfDctImageCodecDetails {
    private final int quality;

    public PdfDctImageCodecDetails(int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return quality;
    }
}
