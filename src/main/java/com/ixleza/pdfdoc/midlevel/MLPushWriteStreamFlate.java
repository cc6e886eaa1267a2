/*
 * Streams zlib-compressed output to the next stage while input arrives, through one Deflater used
 * for the whole stream. onEnd must be called once, after the last push.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;
import java.util.zip.Deflater;

/** Compresses the data with Flate (zlib), as the FlateDecode filter reads it. */
public class MLPushWriteStreamFlate extends MLPushWriteStream {
    private final Deflater deflater = new Deflater();
    /**
     * Reused by every deflate call, so the next stage must use or copy these bytes before its push
     * returns.
     */
    private final byte[] out = new byte[4096];

    @Override
    public void push(byte[] data, int offset, int length) throws IOException {
        deflater.setInput(data, offset, length);
        while (!deflater.needsInput())
            drain();
    }

    @Override
    protected void onEnd() throws IOException {
        deflater.finish();
        while (!deflater.finished())
            drain();
        deflater.end();
    }

    private void drain() throws IOException {
        int n = deflater.deflate(out);
        if (n > 0)
            getNext().push(out, 0, n);
    }
}
