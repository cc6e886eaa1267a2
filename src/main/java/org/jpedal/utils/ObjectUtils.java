/*
 * A single helper for name values; a null argument fails with NullPointerException at trim.
 */
package org.jpedal.utils;

/**
 * helpers for PDF object values
 */
public class ObjectUtils {

    /** a name without its leading slash and surrounding space */
    public static String normalise(final String value) {
        final String trimmed = value.trim();
        // Only one slash goes: " /A " becomes "A", but "//A" becomes "/A".
        return trimmed.startsWith("/") ? trimmed.substring(1) : trimmed;
    }
}
