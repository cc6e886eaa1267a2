/*
 * Provides the imaging product's license identity. The static block decodes two strings, and the
 * package-private constructor passes them, with an empty int array, to Identity. decode XORs each
 * character with a key picked by its position modulo 5.
 */
package com.ixleza.products.imaging;

import com.ixleza.products.Identity;

/**
* The license identity of the imaging product.
*/
public final class ImagingIdentity extends Identity
{
	private static final String[] strings;
	static
	{
		String[] array0 = new String[2];
		array0[0] = decode("");
		array0[1] = decode("");
		strings = array0;
	}	

	/**
	 * Creates an instance.
	 */	
	ImagingIdentity()
	{
		super(strings[0], strings[1], new int[]{});
	}

	// XORs each character with a five-value repeating key.
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length)
		{
			int key;
			// For example, index 7 gives 7 % 5 = 2, so it uses key 0x22.
			switch (index % 5)
			{
				case 0:
					key = 0x39;
					break;
				case 1:
					key = 0x9;
					break;
				case 2:
					key = 0x22;
					break;
				case 3:
					key = 0x3f;
					break;
				default:
					key = 0x17;
					break;
			}
			// XOR is its own inverse, so decoding a result again restores the input.
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}

}
