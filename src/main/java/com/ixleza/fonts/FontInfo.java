/*
 * Immutable record of one font found in a file.
 */
package com.ixleza.fonts;

import java.util.Objects;

/**
 * A font found in a file: its family and full name, and the file. Two infos with the same names are the same font.
 */
public class FontInfo {
	private final String path;
	private final String familyName;
	private final String fontName;

	public FontInfo(String path, String familyName, String fontName) {
		this.path = path;
		this.familyName = familyName;
		this.fontName = fontName;
	}

	public String getPath() {
		return path;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getFontName() {
		return fontName;
	}

	@Override
	public boolean equals(Object o) {
		// path takes no part in equality, so the same font found in two files counts once in a
		// set. Null names compare equal to null.
		if (!(o instanceof FontInfo))
			return false;
		FontInfo other = (FontInfo) o;
		return Objects.equals(familyName, other.familyName) && Objects.equals(fontName, other.fontName);
	}

	@Override
	public int hashCode() {
		// Hashes the same two names that equals compares, which keeps hash sets consistent.
		return Objects.hash(familyName, fontName);
	}
}
