/*
 * push passes on length bytes of data starting at offset; getNext gives the link after this one.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

/**
 * A link of a chain of streams that data is pushed through.
 */
public interface PushStream {
    PushStream getNext();

    void push(byte[] data, int offset, int length) throws IOException;
}
