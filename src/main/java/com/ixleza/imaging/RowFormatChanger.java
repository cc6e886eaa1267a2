/*
 * Builds a new image in the target format and walks the rows in order. Once per image it chooses
 * between copying palette indices and a decode-to-ARGB then encode pass. readRow and writeRow are
 * the two halves of that pass and share one int buffer per row; readIndices and writeIndices
 * handle packed indices for both paths. Both pixel accessors are held for the whole walk.
 */
package com.ixleza.imaging;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.internals.PaletteUtils;
import com.ixleza.imaging.memory.PixelAccessor;

/**
 * Changes the pixel format row by row: each row is read into 8-bit ARGB values and written in the
 * new format. Between two indexed formats whose target palette is large enough, the indices and the
 * palette are kept. Grey is the luminance (0.299 R + 0.587 G + 0.114 B); CMYK follows
 * {@link CmykColor}; 16-bit channels keep their high byte and are widened by 257; indexed targets
 * take the nearest entry of their palette (black and white, 16 or 256 grey levels).
 */
final class RowFormatChanger extends PixelFormatChanger {

	@Override
	protected AtalaImage lowLevelChangePixelFormat(AtalaImage src, PixelFormat format, ColorProfile colorProfile) {
		AtalaImage dest = new AtalaImage(src.getWidth(), src.getHeight(), format);
		Palette srcPalette = src.getPalette();
		// Indices are copied only when both images are indexed and the target palette has room for
		// every source entry: 16 into 256 keeps indices, while 256 into 16 goes through ARGB and
		// nearest-colour matching.
		boolean keepIndices = srcPalette != null && dest.getPalette() != null
				&& dest.getPalette().getColors() >= srcPalette.getColors();
		if (keepIndices)
			PaletteUtils.copyPalette(srcPalette, dest.getPalette(), srcPalette.getColors());
		// The profile is carried over only when both images are grey or both not, and both CMYK or
		// both not.
		if (colorProfile != null && PixelFormatUtilities.isGray(format) == PixelFormatUtilities.isGray(src.getPixelFormat())
				&& (format == PixelFormat.PIXEL_32BPP_CMYK) == (src.getPixelFormat() == PixelFormat.PIXEL_32BPP_CMYK))
			dest.setColorProfile(colorProfile);
		int width = src.getWidth();
		// Scratch buffers, reused for every row, holding one value per pixel.
		int[] argb = new int[width];
		int[] indices = new int[width];
		PixelAccessor in = src.getPixelMemory().acquirePixelAccessor();
		PixelAccessor out = dest.getPixelMemory().acquirePixelAccessor();
		try {
			for (int y = 0; y < src.getHeight(); y++) {
				byte[] row = in.getReadOnlyScanline(y);
				if (keepIndices) {
					readIndices(row, width, src.getPixelFormat(), indices);
					writeIndices(indices, out.acquireScanline(y), width, format);
				} else {
					readRow(row, width, src.getPixelFormat(), srcPalette, argb);
					writeRow(argb, out.acquireScanline(y), width, format, dest.getPalette());
				}
				// Each acquired target row is released before the next one is taken.
				out.releaseScanline();
			}
		} finally {
			// Both accessors are disposed even when a row conversion throws.
			in.dispose();
			out.dispose();
		}
		return dest;
	}

	static void readIndices(byte[] row, int width, PixelFormat pf, int[] out) {
		for (int x = 0; x < width; x++) {
			switch (pf) {
			case PIXEL_1BPP_INDEXED:
				// Bit 7 of each byte is the leftmost pixel: x = 9 reads byte 1, shifted right by
				// 6.
				out[x] = (row[x >> 3] >> (7 - (x & 7))) & 1;
				break;
			case PIXEL_4BPP_INDEXED:
				// Even x takes the high nibble; x = 3 is the low nibble of byte 1.
				out[x] = (x & 1) == 0 ? (row[x >> 1] >> 4) & 0xF : row[x >> 1] & 0xF;
				break;
			default:
				out[x] = row[x] & 0xFF;
			}
		}
	}

	static void writeIndices(int[] in, byte[] row, int width, PixelFormat pf) {
		for (int x = 0; x < width; x++) {
			int v = in[x];
			switch (pf) {
			case PIXEL_1BPP_INDEXED:
				// Bits are set or cleared one at a time so that the other seven pixels of the byte
				// keep their values.
				if (v != 0)
					row[x >> 3] |= 0x80 >> (x & 7);
				else
					row[x >> 3] &= ~(0x80 >> (x & 7));
				break;
			case PIXEL_4BPP_INDEXED:
				if ((x & 1) == 0)
					row[x >> 1] = (byte) ((row[x >> 1] & 0x0F) | (v << 4));
				else
					row[x >> 1] = (byte) ((row[x >> 1] & 0xF0) | (v & 0xF));
				break;
			default:
				row[x] = (byte) v;
			}
		}
	}

	private static int argb(int a, int r, int g, int b) {
		// Masks each argument to its low byte, so a signed row byte such as (byte) 0xC8 = -56
		// lands as 200.
		return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
	}

	private static int gray(int a, int v) {
		return argb(a, v, v, v);
	}

	static int luminance(int argb) {
		// Integer weights in thousandths, with +500 to round: pure red gives (255*299 + 500) /
		// 1000 = 76, and white gives 255.
		return (((argb >> 16) & 0xFF) * 299 + ((argb >> 8) & 0xFF) * 587 + (argb & 0xFF) * 114 + 500) / 1000;
	}

	/**
	 * Reads one row of the given format into 8-bit ARGB values.
	 */
	static void readRow(byte[] row, int width, PixelFormat pf, Palette palette, int[] out) {
		if (PixelFormatUtilities.isColorMapped(pf)) {
			readIndices(row, width, pf, out);
			for (int x = 0; x < width; x++)
				out[x] = palette.getEntry(out[x]).toARGB();
			return;
		}
		for (int x = 0; x < width; x++) {
			int v;
			switch (pf) {
			case PIXEL_8BPP_GRAYSCALE:
				// Grey repeats one value in R, G and B and is opaque unless the format carries
				// alpha.
				v = gray(255, row[x]);
				break;
			case PIXEL_16BPP_GRAYSCALE:
				// Keeps only the high byte, at offset 1 because samples are little-endian.
				v = gray(255, row[2 * x + 1]);
				break;
			case PIXEL_16BPP_GRAYSCALE_ALPHA:
				v = gray(row[2 * x + 1], row[2 * x]);
				break;
			case PIXEL_24BPP_BGR:
				v = argb(255, row[3 * x + 2], row[3 * x + 1], row[3 * x]);
				break;
			case PIXEL_32BPP_BGR:
				v = argb(255, row[4 * x + 2], row[4 * x + 1], row[4 * x]);
				break;
			case PIXEL_32BPP_BGRA:
				v = argb(row[4 * x + 3], row[4 * x + 2], row[4 * x + 1], row[4 * x]);
				break;
			case PIXEL_32BPP_CMYK:
				v = new CmykColor(row[4 * x] & 0xFF, row[4 * x + 1] & 0xFF, row[4 * x + 2] & 0xFF,
						row[4 * x + 3] & 0xFF).getRgb().toARGB();
				break;
			case PIXEL_48BPP_BGR:
				// Takes the high bytes of R (offset 5), G (3) and B (1).
				v = argb(255, row[6 * x + 5], row[6 * x + 3], row[6 * x + 1]);
				break;
			default:
				// Every remaining format is read as 64-bit B, G, R, A, using the high bytes.
				v = argb(row[8 * x + 7], row[8 * x + 5], row[8 * x + 3], row[8 * x + 1]);
			}
			out[x] = v;
		}
	}

	private static void put16(byte[] row, int offset, int v8) {
		// Writing the 8-bit value into both bytes widens it by 257: 0xAB becomes 0xABAB.
		row[offset] = (byte) v8;
		row[offset + 1] = (byte) v8;
	}

	/**
	 * Writes 8-bit ARGB values as one row of the given format.
	 */
	static void writeRow(int[] in, byte[] row, int width, PixelFormat pf, Palette palette) {
		if (PixelFormatUtilities.isColorMapped(pf)) {
			// Each pixel goes to the nearest palette entry by RGB distance; alpha plays no part in
			// the match.
			int[] indices = new int[width];
			for (int x = 0; x < width; x++)
				indices[x] = palette.getClosestPaletteIndex(Color.FromARGB(in[x]));
			writeIndices(indices, row, width, pf);
			return;
		}
		for (int x = 0; x < width; x++) {
			int v = in[x];
			int a = v >>> 24, r = (v >> 16) & 0xFF, g = (v >> 8) & 0xFF, b = v & 0xFF;
			switch (pf) {
			case PIXEL_8BPP_GRAYSCALE:
				row[x] = (byte) luminance(v);
				break;
			case PIXEL_16BPP_GRAYSCALE:
				put16(row, 2 * x, luminance(v));
				break;
			case PIXEL_16BPP_GRAYSCALE_ALPHA:
				row[2 * x] = (byte) luminance(v);
				row[2 * x + 1] = (byte) a;
				break;
			case PIXEL_24BPP_BGR:
				row[3 * x] = (byte) b;
				row[3 * x + 1] = (byte) g;
				row[3 * x + 2] = (byte) r;
				break;
			case PIXEL_32BPP_BGR:
			case PIXEL_32BPP_BGRA:
				row[4 * x] = (byte) b;
				row[4 * x + 1] = (byte) g;
				row[4 * x + 2] = (byte) r;
				// Plain 32-bit BGR gets 0 in its fourth byte; only BGRA keeps the alpha.
				row[4 * x + 3] = (byte) (pf == PixelFormat.PIXEL_32BPP_BGRA ? a : 0);
				break;
			case PIXEL_32BPP_CMYK:
				CmykColor c = new CmykColor(new Color(r, g, b));
				row[4 * x] = (byte) c.getC();
				row[4 * x + 1] = (byte) c.getM();
				row[4 * x + 2] = (byte) c.getY();
				row[4 * x + 3] = (byte) c.getK();
				break;
			case PIXEL_48BPP_BGR:
				put16(row, 6 * x, b);
				put16(row, 6 * x + 2, g);
				put16(row, 6 * x + 4, r);
				break;
			default:
				put16(row, 8 * x, b);
				put16(row, 8 * x + 2, g);
				put16(row, 8 * x + 4, r);
				put16(row, 8 * x + 6, a);
			}
		}
	}
}
