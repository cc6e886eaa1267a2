/*
 * Opens a font file with java.awt.Font and reports its path, family name and font name.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.fonts.FontInfo;
import com.ixleza.fonts.FontInfoProvider;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;

/**
 * Describes TrueType font files (read by java.awt.Font).
 */
public class TTFontInfoProvider implements FontInfoProvider {

	@Override
	public FontInfo getInfo(String filePath) {
		try {
			Font font = Font.createFont(Font.TRUETYPE_FONT, new File(filePath));
			return new FontInfo(filePath, font.getFamily(), font.getFontName());
		}
		catch (FontFormatException | IOException e) {
			// A file that cannot be read, or that is not a valid TrueType font, gives null instead
			// of an exception.
			return null;
		}
	}
}
