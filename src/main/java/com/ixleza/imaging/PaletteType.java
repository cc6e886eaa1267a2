package com.ixleza.imaging;

/**
 * Predefined palettes.
 */
public enum PaletteType {
	/** two entries: black, white */
	BLACK_AND_WHITE,
	/** 256 grey levels, black to white */
	GRAYSCALE
}
