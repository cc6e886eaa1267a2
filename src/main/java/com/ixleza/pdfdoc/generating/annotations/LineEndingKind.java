/*
 * Shapes for line ends, mapped by constant name to and from the mid-level LineEndingStyle, so both
 * enums need matching names.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.LineEndingStyle;

/** The shape at an end of a line. */
public enum LineEndingKind {
    NONE, SQUARE, CIRCLE, DIAMOND, OPEN_ARROW, CLOSED_ARROW, BUTT, R_OPEN_ARROW, R_CLOSED_ARROW, SLASH;

    public LineEndingStyle toMLLineEndingStyle() {
        return LineEndingStyle.valueOf(name());
    }

    public static LineEndingKind fromMLLineEndingStyle(LineEndingStyle style) {
        // A missing style reads as NONE.
        return style == null ? NONE : valueOf(style.name());
    }
}
