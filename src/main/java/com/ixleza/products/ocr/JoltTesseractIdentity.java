/*
 * Builds the product identity passed to the licensing layer: the static initializer decodes a
 * string table into z by XOR-ing each character with a key picked by its index modulo five, and
 * the constructor hands z[0], z[1] and an empty int array to Identity.
 */
package com.ixleza.products.ocr;

import com.ixleza.products.Identity;

public class JoltTesseractIdentity extends Identity {

	private static final int[] apiSigs = new int[] { };

	JoltTesseractIdentity() {
		// z is filled during class initialization, which finishes before any instance is built, so
		// both entries are ready here.
		super(z[0], z[1], apiSigs);
	}

	private static final String[] z;
	static {

		String[] encryptedStrings = new String[] { "", "" };
		String[] decryptedStrings = new String[encryptedStrings.length];

		for (int s = 0; s < encryptedStrings.length; s++) {
			String str = encryptedStrings[s];

			// decryption loop
			char[] chars = str.toCharArray();
			int n = 0;
			while (n < chars.length) {
				int k;
				// The key repeats every five characters, and default covers remainder 4; for n = 6
				// the remainder is 1, so k = 19.
				switch (n % 5) {
				default:
					k = 31;
					break;
				case 0:
					k = 7;
					break;
				case 1:
					k = 19;
					break;
				case 2:
					k = 121;
					break;
				case 3:
					k = 28;
					break;
				}
				chars[n] = (char) (chars[n] ^ k);
				n++;
			}

			decryptedStrings[s] = new String(chars).intern();
		}
		z = decryptedStrings;
	}
}
