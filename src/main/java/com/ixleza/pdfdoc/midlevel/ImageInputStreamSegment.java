/*
 * Exposes a fixed window of a shared source stream as its own ImageInputStream, with positions
 * counted from the window's start.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageInputStreamImpl;

/**
 * A stream over a range of another stream: length bytes from start. It seeks the other stream as it reads and
 * does not close it.
 */
public class ImageInputStreamSegment extends ImageInputStreamImpl {

    private final ImageInputStream source;
    private final long start;
    private final int length;

    public ImageInputStreamSegment(ImageInputStream source, long start, int length) {
        this.source = source;
        this.start = start;
        this.length = length;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        checkClosed();
        bitOffset = 0;
        // Reads past the window's end return -1 even if the source holds more data.
        if (streamPos >= length)
            return -1;
        // Seeking before every read keeps this correct even if other code moves the source between
        // reads.
        source.seek(start + streamPos);
        // Clamped to the bytes left: with start 100, length 10, position 8 and len 5, it reads at
        // most 2 bytes from offset 108.
        int count = source.read(b, off, (int) Math.min(len, length - streamPos));
        if (count > 0)
            streamPos += count;
        return count;
    }

    @Override
    public long length() {
        return length;
    }
}
