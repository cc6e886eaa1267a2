/*
 * Holds only a static helper that reads one line ending from a list of mid-level styles.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.LineEndingStyle;

import java.util.List;

/**
 * Polygon and polyline annotations. Only the reading of their line endings, which line annotations share, is
 * here.
 */
public class PolygonAnnotation {

    /** The ending at the index of an LE array; none where the array has no entry. */
    public static LineEndingKind lineEndingFromML(List<LineEndingStyle> endings, int index) {
        // An index past the end gives NONE instead of throwing, so a short or empty LE array reads
        // as no endings.
        return index < endings.size() ? LineEndingKind.fromMLLineEndingStyle(endings.get(index)) : LineEndingKind.NONE;
    }
}
