/*
 * Expands each 2-byte little-endian pixel into 3 bytes in blue, green, red order, pulling each
 * channel out with its mask and stretching it to 0..255.
 */
package com.ixleza.imaging.codec;

/**
 * Rows of 16-bit little-endian packed pixels (5-5-5 by default) to 24-bit BGR.
 */
public class ShortScanlineReader extends ScanlineReader {

	public ShortScanlineReader(int[] bitMasks) {
		// Null masks give red in bits 10-14, green in bits 5-9 and blue in bits 0-4.
		super(bitMasks == null ? new int[] { 0x7C00, 0x03E0, 0x001F } : bitMasks);
	}

	@Override
	public void readScanline(byte[] source, byte[] dest, int width) {
		for (int x = 0; x < width; x++) {
			int v = (source[2 * x] & 0xFF) | (source[2 * x + 1] & 0xFF) << 8;
			// Masks are in red, green, blue order, so index 2 (blue) fills the first output byte.
			dest[3 * x] = (byte) channel(v, bitMasks[2]);
			dest[3 * x + 1] = (byte) channel(v, bitMasks[1]);
			dest[3 * x + 2] = (byte) channel(v, bitMasks[0]);
		}
	}

	/**
	 * @return the masked value scaled to 0..255
	 */
	static int channel(int value, int mask) {
		// A zero mask would give a shift of 32, a max of 0 and a division by zero below, so the
		// channel reads as 0 instead.
		if (mask == 0)
			return 0;
		int shift = Integer.numberOfTrailingZeros(mask);
		int max = mask >>> shift;
		// Example: mask 0x7C00 gives shift 10 and max 31; a field of 16 becomes 16*255/31 = 131
		// (truncated), and 31 becomes 255.
		return ((value & mask) >>> shift) * 255 / max;
	}
}
