/*
 * Kinds of path segment: move, straight line, curve and close.
 */
package com.ixleza.pdfdoc.geometry;

/** The action of a path segment. */
public enum PdfPathSegmentAction {
    MOVE, LINE, CURVE, CLOSE
}
