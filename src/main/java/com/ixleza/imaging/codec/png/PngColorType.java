/*
 * Maps each PNG colour type to its IHDR code and to the number of samples per pixel.
 */
package com.ixleza.imaging.codec.png;

/**
 * The colour types of a PNG image, with their IHDR codes.
 */
public enum PngColorType {
	GRAY(0, 1),
	RGB(2, 3),
	INDEXED(3, 1),
	GRAYALPHA(4, 2),
	RGBA(6, 4);

	private final int code;
	private final int channels;

	PngColorType(int code, int channels) {
		this.code = code;
		this.channels = channels;
	}

	public int getCode() {
		return code;
	}

	public int getChannels() {
		return channels;
	}

	/**
	 * A linear search; a code with no type, such as 1 or 5, gives null.
	 */
	public static PngColorType fromCode(int code) {
		for (PngColorType t : values())
			if (t.code == code)
				return t;
		return null;
	}
}
