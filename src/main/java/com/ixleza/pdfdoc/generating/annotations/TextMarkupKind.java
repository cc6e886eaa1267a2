/*
 * Text markup kinds, mapped by constant name to and from the mid-level annotation subtype.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.AnnotationSubType;

/** How text is marked. */
public enum TextMarkupKind {
    HIGHLIGHT, UNDERLINE, SQUIGGLY, STRIKE_OUT;

    public AnnotationSubType toMLAnnotSubType() {
        return AnnotationSubType.valueOf(name());
    }

    public static TextMarkupKind fromMLAnnotSubType(AnnotationSubType subtype) {
        // A null subtype throws NullPointerException, and a non-markup subtype throws
        // IllegalArgumentException.
        return valueOf(subtype.name());
    }
}
