/*
 * A fixed-length, zero-filled byte array; getBytes returns the array itself, so writes through it
 * change this object.
 */
package com.ixleza.imaging.codec.tiff;

/**
 * An array of unsigned bytes that TIFF values are copied into.
 */
public class UByteArray {
    private final byte[] bytes;

    public UByteArray(int length) {
        bytes = new byte[length];
    }

    public byte[] getBytes() {
        return bytes;
    }
}
