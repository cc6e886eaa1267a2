/*
 * How a line annotation is used, read from its mid-level intent.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.AnnotIntent;

/** What a line annotation is used as: a plain line, an arrow or a dimension. */
public enum LineUsageKind {
    LINE, ARROW, DIMENSION;

    public static LineUsageKind fromMLAnnotIntent(AnnotIntent intent) {
        if (intent == AnnotIntent.LINE_ARROW)
            return ARROW;
        if (intent == AnnotIntent.LINE_DIMENSION)
            return DIMENSION;
        // Null and every other intent fall through to a plain LINE.
        return LINE;
    }
}
