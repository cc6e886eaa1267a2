/*
 * Builds this product's Identity from two strings that an XOR loop decodes when the class loads,
 * passing an empty int array as the third argument.
 */
package com.ixleza.products.office;

import com.ixleza.products.Identity;

public class JoltOfficeIdentity extends Identity {
	JoltOfficeIdentity() {
		super(m_rstrings[0], m_rstrings[1], new int[] {});
	}

	private static final String[] m_rstrings = new String[] { decode(""), decode("") };

	/**
	 * Decodes a string stored XOR-encoded with a repeating five-value key.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles by position: index 7 gives 7 % 5 = 2, so key 84.
			switch (i % 5) {
			case 0:
				key = 111;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 84;
				break;
			case 3:
				key = 127;
				break;
			default:
				key = 25;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
