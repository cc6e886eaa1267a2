/*
 * Packs four 8-bit channels into one int, alpha in the top byte, and unpacks them with shifts and
 * masks. Equality, hash and text form all use that packed int, so two colours with the same
 * channels are interchangeable.
 */
package com.ixleza.imaging;

import java.io.Serializable;

/**
 * An ARGB colour, 8 bits per channel.
 */
public class Color implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int argb;

	public Color(int r, int g, int b) {
		this(255, r, g, b);
	}

	public Color(int a, int r, int g, int b) {
		this.argb = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
	}

	public static Color FromARGB(int argb) {
		// The constructor masks each argument to its low byte, so plain shifts are enough here:
		// 0x80FF2010 gives a 0x80, r 0xFF, g 0x20, b 0x10.
		return new Color(argb >>> 24, argb >> 16, argb >> 8, argb);
	}

	public int getA() {
		return argb >>> 24;
	}

	public int getR() {
		return (argb >> 16) & 0xFF;
	}

	public int getG() {
		return (argb >> 8) & 0xFF;
	}

	public int getB() {
		return argb & 0xFF;
	}

	public int toARGB() {
		return argb;
	}

	/**
	 * @return true for the empty colour: all channels, alpha included, zero
	 */
	public boolean isEmpty() {
		return argb == 0;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Color && ((Color) obj).argb == argb;
	}

	@Override
	public int hashCode() {
		return argb;
	}

	@Override
	public String toString() {
		return String.format("#%08X", argb);
	}
}
