/*
 * Supplies one fixed product identity. The static initializer decodes two string constants once,
 * at class load, and the package-private constructor passes them to the Identity superclass
 * together with an empty int array.
 */
package com.ixleza.products.ocr;

import com.ixleza.products.Identity;

public class JoltOcrIdentity extends Identity
{
    private static final String[] strings;

    static
    {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        strings = decoded;
    }

    // Undoes the repeating five-value XOR applied to the stored string constants.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 121;
            }
            // Each char is XORed with the key chosen by its position modulo five, so index 7 uses
            // 115. Running decode twice gives back the input.
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    JoltOcrIdentity()
    {
        // The second decoded string is passed first and the first is passed second.
        super(strings[1], strings[0], new int[0]);
    }
}
