/*
 * Holds one TIFF tag as given: its id, field type, value count and raw value bytes, which are kept
 * without copying or checking them against the count.
 */
package com.ixleza.imaging.metadata;

/**
 * A TIFF tag: its number, field type, value count and value bytes.
 */
public class TiffTag {
    private final int id;
    private final int type;
    private final int count;
    private final byte[] data;

    /**
     * @param data the values, most significant byte first
     */
    public TiffTag(int id, int type, int count, byte[] data) {
        this.id = id;
        this.type = type;
        this.count = count;
        this.data = data;
    }

    public int getID() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public byte[] getData() {
        return data;
    }
}
