/*
 * Builds two hash maps from parallel arrays so that a code and a glyph name can each be looked up
 * from the other.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import java.util.HashMap;

/**
 * Codes paired with glyph names, looked up either way; the first pairing of a code or a name counts.
 */
public class CodePointNameTable {

	/**
	 * The names array must be at least as long as codePoints, or the loop runs past its end. For
	 * codes {65, 66} and names {"A", "A"}, fromString("A") gives 65 while fromInt(66) still gives
	 * "A".
	 */
	public CodePointNameTable(int[] codePoints, String[] names) {
		for (int i = 0; i < codePoints.length; i++) {
			namesByCode.putIfAbsent(codePoints[i], names[i]);
			codesByName.putIfAbsent(names[i], codePoints[i]);
		}
	}

	public String fromInt(int codePoint) {
		return namesByCode.get(codePoint);
	}

	public int fromString(String name) {
		Integer code = codesByName.get(name);
		// Unknown names give -1 instead of null, so callers compare the result with -1.
		return code == null ? -1 : code;
	}

	private final HashMap<Integer, String> namesByCode = new HashMap<Integer, String>();
	private final HashMap<String, Integer> codesByName = new HashMap<String, Integer>();
}
