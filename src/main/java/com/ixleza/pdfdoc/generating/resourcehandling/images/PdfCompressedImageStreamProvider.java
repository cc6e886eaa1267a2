/*
 * Carries a compressor's output to PdfImageResource, which turns the main stream into the image
 * and the second stream into a soft mask. The second stream is used only when it is flagged as
 * alpha.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * The encoded data of an image in a stored stream, and a second stored stream or null: for an image with alpha,
 * the alpha data (a grey image of the same size, for the soft mask).
 */
public class PdfCompressedImageStreamProvider {
    private final StoredStream stream;
    private final StoredStream secondStream;
    private final boolean secondIsAlpha;

    /**
     * With this constructor the second stream is not flagged as alpha, so getMLImage ignores it.
     */
    public PdfCompressedImageStreamProvider(StoredStream stream, StoredStream secondStream) {
        this(stream, secondStream, false);
    }

    public PdfCompressedImageStreamProvider(StoredStream stream, StoredStream secondStream, boolean secondIsAlpha) {
        this.stream = stream;
        this.secondStream = secondStream;
        this.secondIsAlpha = secondIsAlpha;
    }

    public StoredStream getStream() {
        return stream;
    }

    public StoredStream getSecondStream() {
        return secondStream;
    }

    /**
     * Only when this is true does PdfImageResource attach the second stream as an 8-bit gray soft
     * mask.
     */
    public boolean isSecondAlpha() {
        return secondIsAlpha;
    }
}
