/*
 * Collects written bytes in a fixed-size array and pushes each full batch to the stream returned
 * by source.getNext(). flush pushes whatever remains and returns the total accepted since the last
 * reset.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

@AtalaInternal
public class PushBuffer {
    private byte[] buffer;
    private final PushStream source;
    private int count;
    /**
     * Counts every byte accepted since reset, including bytes already pushed downstream.
     */
    private int bytesWritten;
    private final int capacity;
	private static final String[] strings;

    // the strings are stored XOR-encoded and decoded once at class load
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    public PushBuffer(PushStream next, int bufferSize) {
        // A zero or negative size is rejected before any field is set.
        if (bufferSize <= 0) {
            throw new IllegalArgumentException(strings[1]);
        }

        source = next;
        capacity = bufferSize;
        buffer = new byte[capacity];
        reset();
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public int write(byte[] b, int off, int len) throws IOException {
        // The buffer is pushed only when another byte arrives while it is full. With capacity 4,
        // writing 10 bytes pushes 4 and 4, keeps 2 buffered and returns 10.
        for (int i = 0; i < len; i++) {
            if (count >= capacity)
                flushBuffer();

            buffer[count++] = b[i + off];
        }

        bytesWritten += len;
        return len;
    }

    public void reset() {
        // Bytes still buffered are dropped, not pushed.
        count = 0;
        bytesWritten = 0;
    }

    private void flushBuffer() throws IOException {
        // Skipping an empty buffer means a downstream stream is not needed until there is data.
        if (count == 0) {
            return;
        }

        PushStream outputStream = source.getNext();
        // The downstream stream is looked up on every push, so a missing one fails only when data
        // must be sent.
        if (outputStream == null)
            throw new NullPointerException(strings[0]);

        outputStream.push(buffer, 0, count);
        count = 0;
    }

    /**
     * Returns the running total, which is not cleared here; only reset clears it.
     */
    public int flush() throws IOException {
        flushBuffer();
        return bytesWritten;
    }
}
