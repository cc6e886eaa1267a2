/*
 * Presents several streams as one, mapping the combined position onto the part that holds it. Each
 * read seeks its part afresh, so the parts' own positions do not matter, and a single read never
 * spans two parts.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageInputStreamImpl;

/**
 * One stream over a list of streams of known length, read one after the other.
 */
public class CompositeImageInputStream extends ImageInputStreamImpl {

    private final List<ImageInputStream> streams;

    public CompositeImageInputStream(List<ImageInputStream> streams) {
        this.streams = streams;
    }

    /**
     * Over a list to which the parts are added.
     */
    public CompositeImageInputStream() {
        this(new ArrayList<ImageInputStream>());
    }

    public List<ImageInputStream> getStreams() {
        return streams;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // Masks the byte into 0 to 255, so that only the end of the stream yields -1.
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        checkClosed();
        // ImageInputStreamImpl requires byte reads to reset the bit offset.
        bitOffset = 0;
        if (len == 0)
            return 0;
        long partStart = 0;
        for (ImageInputStream stream : streams) {
            long partEnd = partStart + stream.length();
            // Example with parts of 10 and 5 bytes: at position 8 with len 6, only 2 bytes come
            // from the first part, and the next call starts the second part at its offset 0.
            if (streamPos < partEnd) {
                stream.seek(streamPos - partStart);
                int count = stream.read(b, off, (int) Math.min(len, partEnd - streamPos));
                if (count > 0)
                    streamPos += count;
                return count;
            }
            partStart = partEnd;
        }
        // The position is past the total length of all parts.
        return -1;
    }

    @Override
    public long length() {
        long total = 0;
        try {
            for (ImageInputStream stream : streams)
                total += stream.length();
        } catch (IOException e) {
            // If any part fails to report its length, the whole length is unknown.
            return -1;
        }
        return total;
    }
}
