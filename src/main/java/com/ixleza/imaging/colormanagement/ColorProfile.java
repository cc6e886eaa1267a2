/*
 * Wraps a Java ICC profile, built from raw bytes, from an existing profile or from the built-in
 * sRGB one, and exposes its bytes and a header summary.
 */
package com.ixleza.imaging.colormanagement;

import com.ixleza.imaging.colormanagement.support.ProfileInfo;

import java.awt.color.ICC_Profile;

/**
 * An ICC colour profile attached to an image.
 */
public class ColorProfile {
	private final ICC_Profile profile;

	public ColorProfile(byte[] data) {
		this(ICC_Profile.getInstance(data));
	}

	public ColorProfile(ICC_Profile profile) {
		this.profile = profile;
	}

	public static ColorProfile fromSrgb() {
		return new ColorProfile(ICC_Profile.getInstance(java.awt.color.ColorSpace.CS_sRGB));
	}

	public byte[] getProfileBytes() {
		return profile.getData();
	}

	public ProfileInfo getProfileInfo() {
		// Builds a new ProfileInfo on every call.
		return new ProfileInfo(profile);
	}
}
