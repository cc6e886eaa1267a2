/*
 * Serialises maps, lists and strings with Json's static helpers and compares the exact text
 * produced.
 */
package com.ixleza.imaging.webcontrols.capture;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import static org.junit.jupiter.api.Assertions.*;

/** S10: JSON text. Quotes, separators, brackets and escapes are hidden (""), so only the
 * object braces and the plain characters remain. */
class JsonTest
{
	@Test
	void buildsObjectsInKeyOrderWithHiddenPunctuation()
	{
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("b", "2");
		map.put("a", "1");
		// LinkedHashMap keeps insertion order, so b is written before a.
		assertEquals("{b2a1}", Json.linkedHashMapToJson(map));
		// The objects of a list follow each other in list order, with nothing between them.
		assertEquals("{b2a1}{x}", Json.linkedMapListToJson(Arrays.asList(map, new LinkedHashMap<String, String>(java.util.Map.of("x", "")))));
		Hashtable<String, String> dict = new Hashtable<String, String>();
		dict.put("k", "v");
		assertEquals("{kv}", Json.dictToJson(dict));
		assertEquals("pq", Json.listToJson(Arrays.asList("p", "q")));
	}

	@Test
	void escapedAndNonAsciiCharactersLoseTheirHiddenForms()
	{
		assertEquals("ab", Json.stringToJson("a\"\n\t/\\b"));
		// The non-ASCII é is left out, while the letters around it stay.
		assertEquals("xy", Json.stringToJson("x\u00e9y"));
		// Printable ASCII up to DEL passes through unchanged.
		assertEquals("~ \u007f", Json.stringToJson("~ \u007f"));
	}
}
