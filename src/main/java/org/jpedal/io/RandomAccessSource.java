/*
 * Holds all PDF bytes in memory behind a file-like pointer with seek, read, readLine and length,
 * so the xref and object readers can move around freely.
 */
package org.jpedal.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * random-access source of PDF bytes (a file read in, or bytes)
 */
public class RandomAccessSource {

    private byte[] data;

    private long pointer;

    public RandomAccessSource(final byte[] data) {
        this.data = data;
    }

    public RandomAccessSource(final File file) throws IOException {
        this(Files.readAllBytes(file.toPath()));
    }

    /** all bytes of the source */
    public byte[] getBytes() {
        return data;
    }

    public long length() throws IOException {
        return data.length;
    }

    public int read(final byte[] buffer) throws IOException {
        // Copies what is left from the pointer, capped at the buffer size: with 10 bytes, pointer
        // 8 and a 4-byte buffer, count is 2.
        final int count = (int) Math.max(0, Math.min(buffer.length, data.length - pointer));
        System.arraycopy(data, (int) pointer, buffer, 0, count);
        pointer += count;
        // -1 marks the end, but only for a non-empty buffer; an empty buffer always gives 0.
        return count == 0 && buffer.length > 0 ? -1 : count;
    }

    /**
     * Reads bytes as ISO-8859-1 chars up to LF, CR or CR LF, dropping the break; null only when
     * the pointer is already at or past the end.
     */
    public String readLine() throws IOException {
        if (pointer >= data.length) {
            return null;
        }
        final StringBuilder line = new StringBuilder();
        while (pointer < data.length) {
            final char c = (char) (data[(int) pointer++] & 255);
            if (c == '\n') {
                break;
            } else if (c == '\r') {
                if (pointer < data.length && data[(int) pointer] == '\n') {
                    pointer++;
                }
                break;
            }
            line.append(c);
        }
        return line.toString();
    }

    public void seek(final long position) throws IOException {
        pointer = position;
    }

    public long getFilePointer() throws IOException {
        return pointer;
    }

    public void close() throws IOException {
        // Drops the bytes; afterwards length is 0 and a read from position 0 returns -1.
        data = new byte[0];
    }
}
