/*
 * A byte range that starts at a fixed offset and whose end is moved later; the length is zero
 * until extendTo is called.
 */
package com.ixleza.pdfdoc.repair;

/**
 * A range of bytes in a damaged file that holds no usable object.
 */
public class InvalidRange {
    private final long offset;
    private long end;

    public InvalidRange(long offset) {
        this.offset = offset;
        this.end = offset;
    }

    public void extendTo(long position) {
        end = position;
    }

    /**
     * Offset 100 extended to 150 gives 50.
     */
    public long getLength() {
        return end - offset;
    }
}
