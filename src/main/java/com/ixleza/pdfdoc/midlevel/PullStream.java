/*
 * copyTo drives a subclass's hooks: onBegin, then onPull until it gives -1, then onEnd, gathering
 * the bytes into pieces pushed to a target.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

/**
 * A source that data is pulled from byte by byte; the subclass gives the bytes through the hooks.
 */
public abstract class PullStream {
    protected abstract void onWrap();

    protected abstract void onBegin();

    protected abstract void onEnd();

    protected abstract boolean onReset();

    /** @return the next byte (0..255), or -1 at the end */
    protected abstract int onPull() throws IOException;

    /**
     * Pulls all bytes and pushes them to the target in pieces of up to bufferSize bytes, then ends the target.
     */
    public void copyTo(MLPushWriteStream target, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        onBegin();
        try {
            int count = 0;
            for (int b = onPull(); b >= 0; b = onPull()) {
                buffer[count++] = (byte) b;
                // The one buffer is reused, so a target must take its bytes during push; e.g.
                // 10000 bytes with a buffer of 4096 push 4096, 4096, then 1808.
                if (count == bufferSize) {
                    target.push(buffer, 0, count);
                    count = 0;
                }
            }
            if (count > 0)
                target.push(buffer, 0, count);
            target.end();
        } finally {
            // Runs even if pulling or pushing fails; end on the target is reached only on success.
            onEnd();
        }
    }
}
