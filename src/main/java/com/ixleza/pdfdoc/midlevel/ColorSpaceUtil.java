/*
 * Gives the number of components in one colour for a colour space family.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * Facts about the colour space families.
 */
public final class ColorSpaceUtil {
    private ColorSpaceUtil() {
    }

    /**
     * The number of components of a colour in a colour space of the family.
     */
    public static int getComponents(ColorSpaceType type) {
        switch (type) {
        case DEVICE_GRAY:
        case CAL_GRAY:
        // An indexed colour is a single index into its palette.
        case INDEXED:
            return 1;
        case DEVICE_RGB:
        case CAL_RGB:
        case LAB:
            return 3;
        case DEVICE_CMYK:
            return 4;
        default:
            // The families not listed, NONE and ICC_BASED, throw IllegalArgumentException.
            throw new IllegalArgumentException(type.toString());
        }
    }
}
