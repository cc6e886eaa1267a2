/*
 * Base for converters that turn one stored row into one image row, holding the packed-pixel masks
 * that subclasses read.
 */
package com.ixleza.imaging.codec;

/**
 * Turns a row as a file stores it into a row of the image.
 */
public abstract class ScanlineReader {
	protected final int[] bitMasks;

	/**
	 * @param bitMasks the red, green and blue masks of packed pixels; null for the default layout
	 */
	protected ScanlineReader(int[] bitMasks) {
		this.bitMasks = bitMasks;
	}

	/**
	 * Converts width pixels from source into dest; each subclass sets the two layouts and so the
	 * array lengths it needs.
	 */
	public abstract void readScanline(byte[] source, byte[] dest, int width);
}
