/*
 * Pairs each BMP compression with the integer that getCode returns for the header.
 */
package com.ixleza.imaging.codec;

/**
 * The compressions of a BMP file, with their header codes.
 */
public enum BmpCompression {
	NONE(0),
	RLE8(1),
	RLE4(2),
	BITFIELDS(3);

	private final int code;

	BmpCompression(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
