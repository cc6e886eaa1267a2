/*
 * Exposes a stored zip entry's bytes by reading the underlying image stream directly, up to a
 * fixed end position.
 */
package com.ixleza.imaging.codec.office;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import javax.imageio.stream.ImageInputStream;

/**
 * Reads the bytes of a stored (uncompressed) zip entry straight from the stream, up to the entry's end.
 */
class StoredEntryStream extends InputStream {
    private final ImageInputStream stream;
    private final long end;
    private final ZipInputStream zip;

    StoredEntryStream(final ImageInputStream stream, final long end, final ZipInputStream zip) {
        this.stream = stream;
        this.end = end;
        this.zip = zip;
    }

    @Override
    public int read() throws IOException {
        // Returns -1 once the shared stream reaches end, and reading starts wherever the stream
        // now stands, so it must already be at the entry's first byte.
        return stream.getStreamPosition() < end ? stream.read() : -1;
    }

    @Override
    public void close() throws IOException {
        // Closes the zip stream rather than the image stream.
        zip.close();
    }
}
