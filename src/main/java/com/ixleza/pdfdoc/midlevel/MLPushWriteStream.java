/*
 * Each link holds the next one, set by wrap. Data moves forward through push, and end passes down
 * the chain after each link's onEnd.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

/**
 * A link of a push chain that works on the data and hands its result to the stream it wraps.
 * end() tells that no more data comes; it ends the wrapped stream too.
 */
public abstract class MLPushWriteStream implements PushStream {
    private MLPushWriteStream next;

    public void wrap(MLPushWriteStream next) {
        this.next = next;
    }

    @Override
    public MLPushWriteStream getNext() {
        return next;
    }

    @Override
    public abstract void push(byte[] data, int offset, int length) throws IOException;

    public void end() throws IOException {
        // onEnd runs first, so held data reaches the next link before that link is ended.
        onEnd();
        if (next != null)
            next.end();
    }

    /** Hands out what is still held back. */
    protected void onEnd() throws IOException {
    }
}
