/*
 * Defines what TIFF number values share: setting them from any primitive, reading them back,
 * reporting their size in a file and copying them into a UByteArray in a chosen order; readValue
 * is the shared helper that assembles bytes into a value.
 */
package com.ixleza.imaging.codec.tiff;

/**
 * The base of the TIFF number types: a value that is read from and copied to bytes in a file's
 * byte order.
 */
public abstract class TiffNumber extends Number {
    private static final long serialVersionUID = 1L;

    public abstract void setValue(byte value);

    public abstract void setValue(char value);

    public abstract void setValue(short value);

    public abstract void setValue(int value);

    public abstract void setValue(long value);

    public abstract void setValue(float value);

    public abstract void setValue(double value);

    @Override
    public abstract byte byteValue();

    public abstract char charValue();

    @Override
    public abstract short shortValue();

    /**
     * @return the number of bytes the type takes in a file.
     */
    public abstract int getSizeInBytes();

    /**
     * Copies the value into to at offset, in the order toOrder.
     */
    protected abstract void llCopyBytes(UByteArray to, TiffByteOrder toOrder, int offset);

    /**
     * Reads length bytes at offset in the order given, as an unsigned value.
     * @param value the value the bytes are read for.
     * @return the bytes as a long.
     */
    protected static long readValue(TiffNumber value, byte[] bytes, int offset, int length,
            TiffByteOrder order) {
        long result = 0;
        for (int i = 0; i < length; i++) {
            // MAC takes bytes first to last and INTEL last to first: bytes 01 02 give 258 in MAC
            // order and 513 in INTEL order.
            int b = order == TiffByteOrder.MAC ? bytes[offset + i] : bytes[offset + length - 1 - i];
            // Masking stops a negative byte from setting the high bits of result.
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }
}
