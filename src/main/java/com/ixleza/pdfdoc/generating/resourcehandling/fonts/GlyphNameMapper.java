/*
 * Subclasses supply the two abstract mappings between codes and glyph names, together with the
 * code range. The Unicode methods are built on those mappings and go through the Adobe glyph list
 * in each direction. The string methods apply the per-code methods to each code in turn and
 * silently drop anything that has no mapping.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;

/**
 * Maps the codes of a simple font's PDF strings to glyph names, and through the Adobe glyph list to Unicode.
 * The base encoding is the name the font's encoding starts from.
 */
public abstract class GlyphNameMapper {

	public GlyphNameMapper(String baseEncoding) {
		this.encodingName = baseEncoding;
	}

	public abstract int getFirstChar();

	public abstract int getLastChar();

	/**
	 * @return the glyph name of a code, or null if the code is not mapped
	 */
	public abstract String mapPdfCharToGlyphName(char pdfCode);

	/**
	 * @return the code of a glyph name, or -1 if the name is not mapped
	 */
	public abstract int mapGlyphNameToPdfChar(String glyphName);

	public String getEncodingName() {
		return encodingName;
	}

	/**
	 * Returns the same field as getEncodingName.
	 */
	public String getBaseEncoding() {
		return encodingName;
	}

	/**
	 * @return the Unicode character of a code, or -1 if the code has no glyph name or the name no Unicode value
	 */
	public int mapPdfCharToUnicode(char pdfCode) {
		String name = mapPdfCharToGlyphName(pdfCode);
		String unicode = name == null ? null : GlyphList.getAdobeGlyphList().toUnicode(name);
		// Only the first code point of the glyph list's Unicode string is returned, so a name that
		// maps to several characters loses the rest.
		return unicode == null ? -1 : unicode.codePointAt(0);
	}

	/**
	 * @return the code of a Unicode character's glyph name, or -1
	 */
	public int mapUnicodeToPdfChar(char unicode) {
		// The lookup works on single chars, so each half of a surrogate pair is looked up on its
		// own.
		return mapGlyphNameToPdfChar(GlyphList.getAdobeGlyphList().codePointToName(unicode));
	}

	/**
	 * Maps each code of the string (one char, or two for DOUBLE_BYTE) to Unicode; unmapped codes are left out.
	 */
	public String mapPdfStringToUnicode(String pdfString, PdfTextEncoding pdfEncoding) {
		StringBuilder result = new StringBuilder();
		int step = pdfEncoding == PdfTextEncoding.DOUBLE_BYTE ? 2 : 1;
		for (int i = 0; i + step <= pdfString.length(); i += step) {
			char code = step == 2 ? (char) (((pdfString.charAt(i) & 0xFF) << 8) | (pdfString.charAt(i + 1) & 0xFF))
					: pdfString.charAt(i);
			int unicode = mapPdfCharToUnicode(code);
			if (unicode >= 0)
				result.appendCodePoint(unicode);
		}
		return result.toString();
	}

	/**
	 * Maps each character to its code (one char, or two for DOUBLE_BYTE); unmapped characters are left out.
	 */
	public String mapUnicodeToPdfString(String unicode, PdfTextEncoding pdfEncoding) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < unicode.length(); i++) {
			int code = mapUnicodeToPdfChar(unicode.charAt(i));
			if (code < 0)
				continue;
			if (pdfEncoding == PdfTextEncoding.DOUBLE_BYTE)
				result.append((char) ((code >> 8) & 0xFF));
			result.append((char) (code & 0xFF));
		}
		return result.toString();
	}

	private final String encodingName;
}
