/*
 * Forwards reads to an image input stream, so each read moves that stream's own position; close()
 * keeps InputStream's default and leaves the image stream open.
 */
package com.ixleza.imaging.codec.office;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;

/**
 * Reads an image input stream from its current position as a plain input stream.
 */
class ImageInputSourceStream extends InputStream {
    private final ImageInputStream stream;

    ImageInputSourceStream(final ImageInputStream stream) {
        this.stream = stream;
    }

    @Override
    public int read() throws IOException {
        // Returns -1 at the end of the stream, as InputStream requires.
        return stream.read();
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException {
        return stream.read(buffer, offset, length);
    }
}
