/*
 * Link highlight mode, converted to and from HighlightMode by ordinal position, so both enums must
 * list the shared modes in the same order.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.HighlightMode;

/** How a link shows that it is clicked. */
public enum LinkHighlightAppearance {
    NONE, INVERT, OUTLINE, PUSH;

    public HighlightMode toMLAnnotationHighlightMode() {
        // E.g. PUSH, ordinal 3, becomes HighlightMode.values()[3].
        return HighlightMode.values()[ordinal()];
    }

    /** The appearance of an H entry; INVERT (the default) for none or a mode links do not have. */
    public static LinkHighlightAppearance fromMLAnnotationHighlightMode(HighlightMode mode) {
        return mode == null || mode == HighlightMode.T ? INVERT : values()[mode.ordinal()];
    }
}
