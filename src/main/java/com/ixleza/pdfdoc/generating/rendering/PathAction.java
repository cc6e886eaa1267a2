/*
 * Names the step kinds a path operation performs: move, line, close or curve.
 */
package com.ixleza.pdfdoc.generating.rendering;

/** The action of a path operation. */
public enum PathAction {
    MOVE, LINE, CLOSE, CURVE
}
