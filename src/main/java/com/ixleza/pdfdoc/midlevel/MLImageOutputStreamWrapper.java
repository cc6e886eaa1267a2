/*
 * Writes pushed bytes straight to the image output stream, with no buffering.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

/** The end of a push chain: writes the data to an image output stream. */
public class MLImageOutputStreamWrapper extends MLPushWriteStream {
    private final ImageOutputStream stream;

    public MLImageOutputStreamWrapper(ImageOutputStream stream) {
        this.stream = stream;
    }

    @Override
    public void push(byte[] data, int offset, int length) throws IOException {
        stream.write(data, offset, length);
    }
}
