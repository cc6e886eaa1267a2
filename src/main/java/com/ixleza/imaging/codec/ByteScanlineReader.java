/*
 * Copies as many bytes as both rows hold, so a shorter destination is truncated and a longer one
 * keeps its tail.
 */
package com.ixleza.imaging.codec;

/**
 * Rows whose bytes are stored as the image stores them: copied.
 */
public class ByteScanlineReader extends ScanlineReader {

	public ByteScanlineReader(int[] bitMasks) {
		super(bitMasks);
	}

	@Override
	public void readScanline(byte[] source, byte[] dest, int width) {
		System.arraycopy(source, 0, dest, 0, Math.min(source.length, dest.length));
	}
}
