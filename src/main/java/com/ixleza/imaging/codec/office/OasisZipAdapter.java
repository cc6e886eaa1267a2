/*
 * Passes an image input stream's bytes to a zip reader, moving the stream's own position as it
 * reads.
 */
package com.ixleza.imaging.codec.office;

import javax.imageio.stream.ImageInputStream;

/**
 * Hands the bytes of an image input stream to a zip reader as they are read.
 */
class OasisZipAdapter extends ImageInputSourceStream {
    OasisZipAdapter(final ImageInputStream stream) {
        super(stream);
    }
}
