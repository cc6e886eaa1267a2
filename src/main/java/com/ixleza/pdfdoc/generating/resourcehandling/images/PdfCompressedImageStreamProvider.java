package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * The encoded data of an image: the colour data and, for an image with alpha, the alpha data (a grey image
 * of the same size, for the soft mask), each in a stored stream.
 */
public class PdfCompressedImageStreamProvider {
    private final StoredStream stream;
    private final StoredStream alphaStream;
    private final boolean sameCompression;

    public PdfCompressedImageStreamProvider(StoredStream stream, StoredStream alphaStream) {
        this(stream, alphaStream, false);
    }

    /**
     * @param sameCompression whether the alpha data is encoded as the colour data is
     */
    public PdfCompressedImageStreamProvider(StoredStream stream, StoredStream alphaStream, boolean sameCompression) {
        this.stream = stream;
        this.alphaStream = alphaStream;
        this.sameCompression = sameCompression;
    }

    public StoredStream getStream() {
        return stream;
    }

    public StoredStream getAlphaStream() {
        return alphaStream;
    }

    public boolean isSameCompression() {
        return sameCompression;
    }
}
