/*
 * Single-method lookup from a font file path to its FontInfo.
 */
package com.ixleza.fonts;

public interface FontInfoProvider {
	/**
	 * Describes the font in a file; null if the file holds no font the provider reads.
	 */
	FontInfo getInfo(String filePath);
}
