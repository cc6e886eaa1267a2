/*
 * Holds the compression settings for PDF encoding: a compression type, a JPEG quality limited to 1
 * through 100, and a JPEG 2000 compression factor. The factor is stored without any check. Every
 * constructor runs the one-argument form first, which sets the quality to 80, so the quality
 * starts valid before either two-argument form overrides one setting.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.codec.CodecCompression;

public class PdfCodecCompression extends CodecCompression {
	private PdfCompressionType compression;
	private int jpegQuality;
	private double jpeg2000CompressionFactor;
	/**
	 * Slot 0 is the suffix for values above 100 and slot 1 the suffix for values at or below zero.
	 * Slots 2 and 3 are the names that the constructor and the setter pass to checkRange.
	 */
	private static final String[] messages;

	// Decodes the message strings once at class load.
	static {
		String[] decoded = new String[4];
		String[] target = decoded;
		int slot = 0;
		String encoded = "";
		int next = -1;
		// One slot is filled per pass, in the order 0, 1, 2, 3, before the array is published.
		outer: while (true) {
			int current = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int state;
			if (length == 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char ch = work[at];
						int key;
						switch (pos % 5) {
						case 0:
							key = 123;
							break;
						case 1:
							key = 47;
							break;
						case 2:
							key = 42;
							break;
						case 3:
							key = 94;
							break;
						default:
							key = 40;
							break;
						}
						work[at] = (char) (ch ^ key);
						pos++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						at = limit;
					}
					state = 1;
					continue;
				}
				if (limit <= pos) {
					String value = new String(buffer).intern();
					switch (current) {
					case 0:
						target[slot] = value;
						target = decoded;
						slot = 2;
						encoded = "";
						next = 1;
						continue outer;
					case 1:
						target[slot] = value;
						target = decoded;
						slot = 3;
						encoded = "";
						next = 2;
						continue outer;
					case 2:
						target[slot] = value;
						messages = decoded;
						break outer;
					default:
						target[slot] = value;
						target = decoded;
						slot = 1;
						encoded = "";
						next = 0;
						continue outer;
					}
				}
				state = 0;
			}
		}
	}

	public PdfCodecCompression(PdfCompressionType compression_) {
		super();
		setCompression(compression_);
		// Default quality 80; it goes through the same range check as any caller-supplied value.
		setJpegQuality(80);
	}

	public PdfCodecCompression(PdfCompressionType compression_, int jpegQuality_) {
		this(compression_);
		// Validates with the slot-2 name rather than the setter's slot-3 name, then assigns the
		// field directly.
		checkRange(messages[2], jpegQuality_);
		jpegQuality = jpegQuality_;
	}

	public PdfCodecCompression(PdfCompressionType compression_, double jpeg2kFactor_) {
		this(compression_);
		// No range check here: any double, including zero or negative, is kept.
		jpeg2000CompressionFactor = jpeg2kFactor_;
	}

	/**
	 * Accepts 1 through 100 inclusive. For example, 0 fails the first test, 101 fails the second
	 * and 100 passes. The error text is the name followed by the suffix.
	 */
	private void checkRange(String name, int value) {
		if (value <= 0) {
			throw new IllegalArgumentException(name + messages[1]);
		}
		if (value > 100) {
			throw new IllegalArgumentException(name + messages[0]);
		}
	}

	public final PdfCompressionType getCompression() {
		return compression;
	}

	public final void setCompression(PdfCompressionType value) {
		// No null check; whatever is passed is kept.
		compression = value;
	}

	public final int getJpegQuality() {
		return jpegQuality;
	}

	public final void setJpegQuality(int value) {
		checkRange(messages[3], value);
		jpegQuality = value;
	}

	public final double getJpeg2000CompressionFactor() {
		return jpeg2000CompressionFactor;
	}

	public final void setJpeg2000CompressionFactor(double value) {
		jpeg2000CompressionFactor = value;
	}
}
