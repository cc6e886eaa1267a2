/*
 * Names the colour spaces a template's transparency group can have, and maps the midlevel
 * ColorSpaceType onto them.
 */
package com.ixleza.pdfdoc.generating.templates;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;

/** The colour space of a template's transparency group. */
public enum TemplateColorSpaceKind {
    DEVICE_RGB, DEVICE_GRAY, DEVICE_CMYK, CALRGB, CALGRAY, ICC;

    /** The kind of a group's colour space family; DEVICE_RGB when it names none of these. */
    public static TemplateColorSpaceKind fromMLColorSpace(ColorSpaceType type) {
        // Checked before the switch, which would throw a NullPointerException on null; null maps
        // to DEVICE_RGB like any unlisted type.
        if (type == null)
            return DEVICE_RGB;
        switch (type) {
            case DEVICE_GRAY:
                return DEVICE_GRAY;
            case DEVICE_CMYK:
                return DEVICE_CMYK;
            case CAL_RGB:
                return CALRGB;
            case CAL_GRAY:
                return CALGRAY;
            case ICC_BASED:
                return ICC;
            default:
                return DEVICE_RGB;
        }
    }
}
