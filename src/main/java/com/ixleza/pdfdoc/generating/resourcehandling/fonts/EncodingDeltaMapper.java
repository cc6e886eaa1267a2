/*
 * Overlays a set of code-to-name differences on a base GlyphNameMapper. Lookups try this mapper's
 * own table first and fall back to the base mapper. The character range spans both mappers, and
 * buildDifferences renders the overlay in the PDF Differences array form of start codes followed
 * by names.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.internals.PdfObjectArray;
import com.ixleza.pdfdoc.midlevel.MLPdfName;
import com.ixleza.products.AtalaInternal;

public class EncodingDeltaMapper extends CodePointGlyphNameMapper {

	/**
	 * The arrays are kept by reference for buildDifferences. names is indexed in step with
	 * codePoints, so it must be at least as long.
	 */
	public EncodingDeltaMapper(String baseEncoding, GlyphNameMapper baseEncodingMapper, int[] codePoints, String[] names) {
		super(baseEncoding, codePoints, names);

		this.baseMapper = baseEncodingMapper;
		this.codePoints = codePoints;
		this.glyphNames = names;
	}

	// The character range covers our own code points as well as those of
	// the base mapper.
	@Override
	public int getFirstChar() {
		// For example, own codes 128..140 and a base range of 32..255 give 32..255.
		return Math.min(super.getFirstChar(), baseMapper.getFirstChar());
	}

	@Override
	public int getLastChar() {
		return Math.max(super.getLastChar(), baseMapper.getLastChar());
	}

	// Without an encoding name of our own, defer to the base mapper's base
	// encoding.
	@Override
	public String getBaseEncoding() {
		return getEncodingName() == null ? baseMapper.getBaseEncoding() : getEncodingName();
	}

	@Override
	public String mapPdfCharToGlyphName(char pdfCode) {
		// A name of ours carrying the reserved prefix maps to nothing, not
		// even through the base mapper.
		String name = super.mapPdfCharToGlyphName(pdfCode);
		if (name != null && name.startsWith(strings[1]))
			return null;
		name = super.mapPdfCharToGlyphName(pdfCode);
		return (name != null ? name : baseMapper.mapPdfCharToGlyphName(pdfCode));
	}

	@Override
	public int mapGlyphNameToPdfChar(String glyphName) {
		// Glyph names with the reserved prefix are never mapped.
		if (glyphName.startsWith(strings[0]))
			return -1;

		int code = super.mapGlyphNameToPdfChar(glyphName);

		// A negative code from this mapper's own table means no entry, so the base mapper decides.
		return code >= 0 ? code : baseMapper.mapGlyphNameToPdfChar(glyphName);
	}
	
	@AtalaInternal
	PdfObjectArray buildDifferences() {
		PdfObjectArray differences = new PdfObjectArray();
		
		for (int i = 0; i < codePoints.length; ++i) {
			if (i == 0 || (codePoints[i] - codePoints[i-1]) > 1)
				differences.add(codePoints[i]);
			differences.add(MLPdfName.fromString(glyphNames[i]));
		}

		return differences;
	}
	
	private GlyphNameMapper baseMapper;
	private int[] codePoints;
	private String[] glyphNames;
	
	/**
	 * Filled by the static initializer below at index 0 and then 1. The two lookups above read
	 * different entries.
	 */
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
								key = 94;
								break;
							case 1:
								key = 20;
								break;
							case 2:
								key = 54;
								break;
							case 3:
								key = 66;
								break;
							default:
								key = 81;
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
