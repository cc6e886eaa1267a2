/*
 * Static palette helpers: copying entries, checking palettes, comparing RGB triples exactly or
 * within a tolerance, and matching two-entry palettes by whether entry 0 is black. When they
 * disagree, matchTopPaletteToBottom inverts the top image's pixel data. The only shared state is
 * the exception message, built once when the class loads.
 */
package com.ixleza.imaging.internals;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.imageprocessing.channels.InvertCommand;
import com.ixleza.products.AtalaInternal;

/**
 * This class holds static methods for dealing with palettes.
 * 
 */
@AtalaInternal
public class PaletteUtils {

    private static final String errorMessage = getErrorMessage();

    /**
     * Copies entries 0 to count-1 by index; entries at or above count in dest are left untouched.
     */
    public static void copyPalette(Palette src, Palette dest, int count) {
        for (int i = 0; i < count; i++) {
            dest.setEntry(i, src.getEntry(i));
        }
    }

    /**
     * A null color counts as empty, so callers need no separate null check.
     */
    public static boolean colorIsEmpty(Color c) {
        if (null == c) {
            return true;
        }
        return c.isEmpty();
    }

    /**
     * Returns true only when top's pixel data was inverted, which changes top in place. Palettes
     * with other than two colors throw IllegalArgumentException through hasSame1BitMin.
     */
    public static boolean matchTopPaletteToBottom(AtalaImage top, AtalaImage bottom) {
        if (!hasSame1BitMin(top.getPalette(), bottom.getPalette())) {
            // the palettes differ, so invert top's data in-place
            InvertCommand command = new InvertCommand();
            command.apply(top);
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasSame1BitMin(Palette palette0, Palette palette1) {
        if (palette0.getColors() != 2 || palette1.getColors() != 2) {
            throw new IllegalArgumentException(errorMessage);
        }

        // Both palettes match when entry 0 is black in both or in neither.
        return is1BitMinIsBlack(palette0) == is1BitMinIsBlack(palette1);
    }

    public static boolean is1BitMinIsBlack(Palette p) {
        Color c0 = p.getEntry(0);

        if (p.getColors() != 2)
            return false;

        if (c0.getR() == 0 && c0.getG() == 0 && c0.getB() == 0)
            return true;

        return false;
    }

    private static int channelDifference(int c0, int c1) {
        return c0 - c1;
    }

    /*
     * Squared Euclidean distance over the first three channels.
     */
    public static int colorDistanceSquared(int[] c0, int[] c1) {
        int rd = channelDifference(c0[0], c1[0]);
        int gd = channelDifference(c0[1], c1[1]);
        int bd = channelDifference(c0[2], c1[2]);
        // Example: {10,20,30} against {13,16,30} gives 9+16+0 = 25.
        return (rd * rd) + (gd * gd) + (bd * bd);
    }

    public static boolean colorComp(int[] c0, int[] c1, int delta) {
        if (c0[0] == c1[0] && c0[1] == c1[1] && c0[2] == c1[2])
            return true;
        // if no delta, just use equality for comparison
        if (delta == 0) {
            if (c0[0] == c1[0] && c0[1] == c1[1] && c0[2] == c1[2])
                return true;
            return false;
        }
        // delta is in squared units, so the pair above passes with delta 25 but fails with 24.
        return colorDistanceSquared(c0, c1) <= delta;
    }

    public static boolean isPaletteValid(Palette p) {
        if (null == p) {
            return false;
        }
        // A palette with zero colors skips the loop and is reported valid.
        if (p.getColors() < 0) {
            return false;
        }
        for (int i = 0; i < p.getColors(); i++) {
            Color c = p.getEntry(i);
            if (null == c) {
                return false;
            }
        }

        return true;
    }

    // Reverses the XOR masking of the message constant.
    private static String getErrorMessage() {
        char[] chars = "".toCharArray();
        int i = 0;
        // Each character is XORed with a key picked by its index mod 5, so the five keys repeat
        // every five characters.
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
