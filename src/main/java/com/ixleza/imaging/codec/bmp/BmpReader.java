/*
 * Parses the headers as soon as it is made and remembers where the file begins. decodeImage() then
 * seeks to the pixel data and produces every row in file order. Each row is read raw or through
 * the RLE8 or RLE4 decoder, remapped when the file uses bit fields, and passed to every listener
 * with the image row it belongs to. One row buffer is reused for all rows, so listeners must copy
 * any data they keep.
 */
package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.codec.ScanlineEvent;
import com.ixleza.imaging.codec.ScanlineListener;

import java.io.IOException;
import java.util.Arrays;

import javax.imageio.stream.ImageInputStream;
import javax.swing.event.EventListenerList;

/**
 * Reads a BMP: the headers when made, the rows in {@link #decodeImage()}, each handed to the
 * listeners as one {@link ScanlineEvent} with its image row number. Rows are as the file stores them
 * (uncompressed rows; RLE rows expanded to 8 or 4 bits), except that bit-field rows are brought to
 * the plain layouts: 5-5-5 for 16 bits, B G R x for 32 bits.
 */
public class BmpReader {
	private final ImageInputStream stream;
	/**
	 * The header's data offset counts from the file's start, which need not be the stream's start.
	 */
	private final long start;
	private final BmpHeader header = new BmpHeader();
	private final EventListenerList listeners = new EventListenerList();

	public BmpReader(ImageInputStream stream) throws IOException {
		this.stream = stream;
		this.start = stream.getStreamPosition();
		header.read(stream);
	}

	public BmpHeader getHeader() {
		return header;
	}

	public void addScanlineReadListener(ScanlineListener listener) {
		listeners.add(ScanlineListener.class, listener);
	}

	public void removeScanlineReadListener(ScanlineListener listener) {
		listeners.remove(ScanlineListener.class, listener);
	}

	public void decodeImage() throws IOException {
		int width = header.getWidth();
		int height = Math.abs(header.getHeight());
		boolean bottomUp = header.getHeight() > 0;
		int bitDepth = header.getBitDepth();
		// Rows are padded to whole 4-byte units: 24 bits at width 5 gives (120 + 31) / 32 * 4 = 16
		// bytes, 15 of pixels and 1 of padding.
		int stride = ((bitDepth * width + 31) / 32) * 4;
		stream.seek(start + header.getDataOffset());
		// Compression 1 or 2 picks a decoder; any other code reads rows as stored.
		Rle8Decoder rle8 = header.getCompressionCode() == 1 ? new Rle8Decoder(stream, width, height) : null;
		Rle4Decoder rle4 = header.getCompressionCode() == 2 ? new Rle4Decoder(stream, width, height) : null;
		// Null unless compression is 3.
		int[] masks = header.getBitMasks();
		byte[] row = new byte[stride];
		for (int i = 0; i < height; i++) {
			// Cleared so that bytes a decoder leaves unwritten are 0 rather than the previous
			// row's.
			Arrays.fill(row, (byte) 0);
			if (rle8 != null)
				rle8.decodeNextScanline(row);
			else if (rle4 != null)
				rle4.decodeNextScanline(row);
			else
				stream.readFully(row);
			if (masks != null)
				unpackBitFields(row, width, bitDepth, masks);
			// Bottom-up files store the last image row first: with height 4, file row 0 becomes y
			// = 3.
			fireScanline(new ScanlineEvent(this, bottomUp ? height - 1 - i : i, row));
		}
	}

	private static int channel(int value, int mask, int bits) {
		if (mask == 0)
			return 0;
		int shift = Integer.numberOfTrailingZeros(mask);
		int max = mask >>> shift;
		// Scales with rounding: a green field with mask 0x07E0 (shift 5, max 63) and value 32
		// gives (32 * 31 + 31) / 63 = 16 in 5 bits. The long keeps large masks from overflowing
		// the product.
		return (int) (((long) ((value & mask) >>> shift) * ((1 << bits) - 1) + max / 2) / max);
	}

	private static void unpackBitFields(byte[] row, int width, int bitDepth, int[] masks) {
		for (int x = 0; x < width; x++) {
			if (bitDepth == 16) {
				int v = (row[2 * x] & 0xFF) | (row[2 * x + 1] & 0xFF) << 8;
				// Rebuilt as 5-5-5, red in bits 10-14, green in 5-9 and blue in 0-4, stored low
				// byte first.
				int p = channel(v, masks[0], 5) << 10 | channel(v, masks[1], 5) << 5 | channel(v, masks[2], 5);
				row[2 * x] = (byte) p;
				row[2 * x + 1] = (byte) (p >> 8);
			} else {
				int o = 4 * x;
				int v = (row[o] & 0xFF) | (row[o + 1] & 0xFF) << 8 | (row[o + 2] & 0xFF) << 16 | (row[o + 3] & 0xFF) << 24;
				// 32-bit pixels become blue, green and red bytes, with the fourth byte cleared.
				row[o] = (byte) channel(v, masks[2], 8);
				row[o + 1] = (byte) channel(v, masks[1], 8);
				row[o + 2] = (byte) channel(v, masks[0], 8);
				row[o + 3] = 0;
			}
		}
	}

	private void fireScanline(ScanlineEvent e) {
		Object[] list = listeners.getListenerList();
		// The list holds class and listener pairs and is walked from the end, so the last listener
		// added is called first.
		for (int i = list.length - 2; i >= 0; i -= 2)
			if (list[i] == ScanlineListener.class)
				((ScanlineListener) list[i + 1]).scanlineEventOccurred(e);
	}
}
