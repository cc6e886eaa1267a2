/*
 * Wraps a tag number so that it can be passed as its own type.
 */
package com.ixleza.imaging.metadata;

/**
 * The number that identifies a TIFF tag.
 */
public final class TiffTagID {
    private final int value;

    public TiffTagID(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
