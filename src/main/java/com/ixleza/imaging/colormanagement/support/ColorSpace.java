/*
 * Gives ICC profile colour spaces a small set of names and maps the AWT colour space types onto
 * them.
 */
package com.ixleza.imaging.colormanagement.support;

/**
 * The colour space of an ICC profile.
 */
public enum ColorSpace {
	GRAY("GRAY"),
	RGB("RGB"),
	CMYK("CMYK"),
	OTHER("OTHER");

	private final String signature;

	ColorSpace(String signature) {
		this.signature = signature;
	}

	public String toColorSpaceString() {
		return signature;
	}

	/**
	 * Any AWT type other than grey, RGB or CMYK, such as TYPE_Lab, maps to OTHER.
	 */
	static ColorSpace fromAwtType(int type) {
		switch (type) {
		case java.awt.color.ColorSpace.TYPE_GRAY:
			return GRAY;
		case java.awt.color.ColorSpace.TYPE_RGB:
			return RGB;
		case java.awt.color.ColorSpace.TYPE_CMYK:
			return CMYK;
		default:
			return OTHER;
		}
	}
}
