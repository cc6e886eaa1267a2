package com.ixleza.pdfdoc.midlevel;

class ColorSpaceSwitchMap {
	// Maps a color space family's ordinal to the case number used when switching on it.
	static final int[] switchMap = new int[ColorSpaceFamily.values().length];

	static {
		try {
			switchMap[ColorSpaceFamily.CAL_GRAY.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			switchMap[ColorSpaceFamily.CAL_RGB.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			switchMap[ColorSpaceFamily.ICC_BASED.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
	}
}
