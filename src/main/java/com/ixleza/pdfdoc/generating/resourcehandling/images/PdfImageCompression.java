/*
 * Pairs a codec with its settings. The settings are typed as Object, so a reader must cast them
 * according to the codec.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

/** The codec chosen for an image and its settings (PdfDctImageCodecDetails, PdfJpxImageCodecDetails or null). */
public class PdfImageCompression {
    private final PdfImageCodec codec;
    private final Object details;

    public PdfImageCompression(PdfImageCodec codec, Object details) {
        this.codec = codec;
        this.details = details;
    }

    public PdfImageCodec getCodec() {
        return codec;
    }

    public Object getDetails() {
        return details;
    }
}
