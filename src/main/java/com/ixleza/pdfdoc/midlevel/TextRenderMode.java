/*
 * The eight ways to paint text, from a plain fill to clip only.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * How text is painted (the Tr operand, in this order).
 */
public enum TextRenderMode {
    FILL, STROKE, FILL_STROKE, INVISIBLE, FILL_CLIP, STROKE_CLIP, FILL_STROKE_CLIP, CLIP
}
