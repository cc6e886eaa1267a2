/*
 * Maps between character codes and glyph names through a CodePointNameTable built from parallel
 * code and name arrays. It reports the span of non-negative codes as the first and last character.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

public class CodePointGlyphNameMapper extends GlyphNameMapper {

	public CodePointGlyphNameMapper(String baseEncoding, int[] codePoints, String [] names) {
		super(baseEncoding);
		nameTable = new CodePointNameTable(codePoints, names);
		// The scan starts from 255 and 0 so each code can only narrow the span. Negative codes are
		// skipped. For example, {65, -1, 90} gives 65..90 and {300} gives 255..300. With no
		// non-negative codes the result is first 255 and last 0.
		firstCode = 255;
		lastCode = 0;
		for (int code : codePoints) {
			if (code >= 0 && code < firstCode)
				firstCode = code;
			if (code >= 0 && code > lastCode)
				lastCode = code;
		}
	}

	@Override
	public int getFirstChar() {
		return firstCode;
	}

	@Override
	public int getLastChar() {
		return lastCode;
	}

	@Override
	public String mapPdfCharToGlyphName(char pdfCode) {
		// The lookup goes entirely to the name table; this class adds no fallback.
		return nameTable.fromInt(pdfCode);
	}

	@Override
	public int mapGlyphNameToPdfChar(String glyphName) {
		return nameTable.fromString(glyphName);
	}

	private CodePointNameTable nameTable;
	private int firstCode;
	private int lastCode;
}
