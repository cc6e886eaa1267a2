/*
 * Text alignments of annotations, mapped to the mid-level TextJustification by position.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.TextJustification;

/** How the text of an annotation is aligned. */
public enum AnnotationTextAlignment {
    LEFT, CENTER, RIGHT;

    public TextJustification toMLAnnotationQuadding() {
        // Depends on both enums listing left, center and right in the same order; for example,
        // CENTER, ordinal 1, maps to the second TextJustification.
        return TextJustification.values()[ordinal()];
    }

    public static AnnotationTextAlignment fromMLAnnotationQuadding(TextJustification quadding) {
        // A missing justification is read as LEFT.
        return quadding == null ? LEFT : values()[quadding.ordinal()];
    }
}
