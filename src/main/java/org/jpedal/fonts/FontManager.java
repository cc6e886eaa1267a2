/*
 * Makes PDFBox's font mapping ready before pages are drawn.
 */
package org.jpedal.fonts;

import org.apache.pdfbox.pdmodel.font.FontMappers;

/**
 * Sets up the fonts the pages are drawn with (PDFBox's map of the system's fonts).
 */
public class FontManager {

    public static void init() {
        // Called only for its effect; the mapper returned is dropped.
        FontMappers.instance();
    }
}
