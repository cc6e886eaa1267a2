/*
 * Parses the text of a PDF number array into floats.
 */
package org.jpedal.io.types;

/**
 * reads the numbers of a PDF array text ("[3 2.5 1" ...)
 */
public class NumberArrayParser {

    public static float[] parse(final String text) {
        // Brackets become spaces so both "[3 2.5 1]" and "3 2.5 1" give {3, 2.5, 1}; empty text
        // gives an empty array, and a token that is not a number throws NumberFormatException.
        final String trimmed = text.replace('[', ' ').replace(']', ' ').trim();
        if (trimmed.isEmpty()) {
            return new float[0];
        }
        final String[] items = trimmed.split("\\s+");
        final float[] values = new float[items.length];
        for (int n = 0; n < items.length; n++) {
            values[n] = Float.parseFloat(items[n]);
        }
        return values;
    }
}
