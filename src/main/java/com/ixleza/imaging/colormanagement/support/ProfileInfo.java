/*
 * Summarises an ICC profile by its colour space, worked out once at construction from the
 * profile's AWT colour space type.
 */
package com.ixleza.imaging.colormanagement.support;

import java.awt.color.ICC_Profile;

/**
 * What is known of an ICC profile's header.
 */
public class ProfileInfo {
	private final ColorSpace colorSpace;

	public ProfileInfo(ICC_Profile profile) {
		this.colorSpace = ColorSpace.fromAwtType(profile.getColorSpaceType());
	}

	public ColorSpace getColorSpace() {
		return colorSpace;
	}
}
