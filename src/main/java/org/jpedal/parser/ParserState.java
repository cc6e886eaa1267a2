/*
 * Per-page parser state: the default clip, whether images were converted, and whether rendering is
 * on, which starts as true.
 */
package org.jpedal.parser;

import java.awt.Shape;

/**
 * state of the page being parsed
 */
public class ParserState {

    public Shape defaultClip;

    public boolean hasConvertedImages;

    private boolean renderingEnabled = true;

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }
}
