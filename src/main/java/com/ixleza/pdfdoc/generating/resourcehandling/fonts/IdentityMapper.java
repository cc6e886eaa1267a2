package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.PdfException;

public class IdentityMapper extends GlyphNameMapper {

	public IdentityMapper(String baseEncoding) {
		super(baseEncoding);
	}

	@Override
	public int getFirstChar() { return 0; }

	@Override
	public int getLastChar() { return 255; }

	@Override
	public String mapPdfCharToGlyphName(char pdfCode) {
		throw new PdfException(strings[0]);
	}

	@Override
	public int mapGlyphNameToPdfChar(String glyphName) {
		throw new PdfException(strings[1]);
	}

	@Override
	public int mapPdfCharToUnicode(char pdfCode) {
		// Identity transform is undefined for mapping to unicode.  We assume
		// the caller wants an identity transform and implement it accordingly.
		return pdfCode;
	}

	@Override
	public String mapPdfStringToUnicode(String pdfString, PdfTextEncoding pdfEncoding) {
		// Identity transform is undefined for mapping to unicode.  We assume
		// the caller wants an identity transform and implement it accordingly.
		return pdfString;
	}

	@Override
	public int mapUnicodeToPdfChar(char unicode) {
		// Identity transform is undefined for mapping to unicode.  We assume
		// the caller wants an identity transform and implement it accordingly.
		return unicode;
	}

	@Override
	public String mapUnicodeToPdfString(String unicode, PdfTextEncoding pdfEncoding) {
		// Identity transform is undefined for mapping to unicode.  We assume
		// the caller wants an identity transform and implement it accordingly.
		return unicode;
	}
	
	private static final String [] strings;

	static {
		String[] decoded = new String[2];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		int nextStep = -1;
		decode: while (true) {
			int step = nextStep;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			int limit = length;
			char[] buffer = chars;
			int ready;
			if (length == 1) {
				ready = 0;
			} else {
				ready = 1;
			}
			while (true) {
				if (ready == 0) {
					char[] work = buffer;
					int slot = position;
					while (true) {
						char ch = work[slot];
						int key;
						switch (position % 5) {
							case 0:
								key = 55;
								break;
							case 1:
								key = 77;
								break;
							case 2:
								key = 74;
								break;
							case 3:
								key = 116;
								break;
							default:
								key = 12;
								break;
						}
						work[slot] = (char) (ch ^ key);
						position++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						slot = limit;
					}
					ready = 1;
					continue;
				}
				if (limit <= position) {
					String value = new String(buffer).intern();
					switch (step) {
						case 0:
							target[index] = value;
							strings = decoded;
							break decode;
						default:
							target[index] = value;
							target = decoded;
							index = 1;
							encoded = "";
							nextStep = 0;
							continue decode;
					}
				}
				ready = 0;
			}
		}
	}
}
