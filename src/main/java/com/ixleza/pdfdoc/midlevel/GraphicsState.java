/*
 * Two read-only values with no setters, so every instance keeps a null font name and a zero font
 * size.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The graphics state a content stream leaves: here the text font and size that a default appearance (DA)
 * string sets. Plainest form: no interpreter sets them yet (see PageRenderer).
 */
public class GraphicsState {
    private String fontName;
    private double fontSize;

    /**
     * The resource name of the text font, or null.
     */
    public String getFontName() {
        return fontName;
    }

    public double getFontSize() {
        return fontSize;
    }
}
