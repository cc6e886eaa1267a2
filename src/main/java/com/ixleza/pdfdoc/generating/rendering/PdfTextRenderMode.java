/*
 * Lists the eight text render modes in Tr order; toMLTextRenderMode maps by ordinal, so both enums
 * must keep matching orders.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.midlevel.TextRenderMode;

/** How text is painted. */
public enum PdfTextRenderMode {
    FILL, STROKE, FILL_STROKE, INVISIBLE, FILL_CLIP, STROKE_CLIP, FILL_STROKE_CLIP, CLIP;

    public TextRenderMode toMLTextRenderMode() {
        return TextRenderMode.values()[ordinal()];
    }
}
