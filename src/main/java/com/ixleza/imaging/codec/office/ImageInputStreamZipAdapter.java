/*
 * Reads an image input stream through a position of its own, starting where the stream stood when
 * the adapter was made. Each read seeks there, reads and seeks the stream back, so other users of
 * the stream never see it move.
 */
package com.ixleza.imaging.codec.office;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;

/**
 * Hands the bytes of an image input stream to a zip reader, keeping its own read position so that
 * the stream is left where it was.
 */
class ImageInputStreamZipAdapter extends InputStream {
    private final ImageInputStream stream;
    /**
     * The next byte this adapter reads. It advances only by bytes actually read, so end of stream
     * (-1) or a count of 0 leaves it unchanged.
     */
    private long position;

    ImageInputStreamZipAdapter(final ImageInputStream stream) throws IOException {
        this.stream = stream;
        this.position = stream.getStreamPosition();
    }

    @Override
    public int read() throws IOException {
        final byte[] one = new byte[1];
        // One-byte reads go through the block read, so the same seek and restore apply.
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException {
        final long saved = stream.getStreamPosition();
        try {
            stream.seek(position);
            final int count = stream.read(buffer, offset, length);
            if (count > 0) {
                position += count;
            }
            return count;
        } finally {
            // Restored in finally, even when the read throws.
            stream.seek(saved);
        }
    }
}
