/*
 * Intents of markup annotations, converted to and from the mid-level AnnotIntent by constant name.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.AnnotIntent;

/** What a markup annotation is meant for. */
public enum AnnotationIntent {
    FREE_TEXT, FREE_TEXT_CALLOUT, FREE_TEXT_TYPE_WRITER, LINE_ARROW, LINE_DIMENSION;

    public AnnotIntent toMLAnnotIntent() {
        // Relies on AnnotIntent having a constant of the same name; a missing one throws an
        // IllegalArgumentException.
        return AnnotIntent.valueOf(name());
    }

    public static AnnotationIntent fromMLAnnotIntent(AnnotIntent intent) {
        // A null intent stays null, which leaves the annotation with no intent.
        return intent == null ? null : valueOf(intent.name());
    }
}
