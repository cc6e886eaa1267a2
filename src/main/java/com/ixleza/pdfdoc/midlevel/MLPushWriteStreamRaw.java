/*
 * Passes each pushed range straight to the next stage: same array, no buffering.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

/** Hands the data on as it is. */
public class MLPushWriteStreamRaw extends MLPushWriteStream {
    @Override
    public void push(byte[] data, int offset, int length) throws IOException {
        getNext().push(data, offset, length);
    }
}
