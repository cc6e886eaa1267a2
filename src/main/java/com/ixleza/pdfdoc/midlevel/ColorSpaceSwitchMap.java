package com.ixleza.pdfdoc.midlevel;

class ColorSpaceSwitchMap {
	// Maps a color space family's ordinal to the case number used when switching on it.
	static final int[] switchMap = new int[ColorSpaceType.values().length];

	static {
		try {
			switchMap[ColorSpaceType.CAL_GRAY.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			switchMap[ColorSpaceType.CAL_RGB.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		try {
			switchMap[ColorSpaceType.ICC_BASED.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
	}
}
