/*
 * A Type1 font dictionary with a BaseFont entry, which also serves as the font's useful name.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A font dictionary with a base font name; Type1 unless the file gives another subtype.
 */
public class SimpleFont extends PdfFont {
    private String baseFont;

    public SimpleFont() {
        super(PdfFontSubtype.TYPE1);
    }

    @PdfProperty(flags = 8)
    public final String getBaseFont() {
        return baseFont;
    }

    public final void setBaseFont(String value) {
        baseFont = value;
    }

    @Override
    public String getUsefulFontName() {
        // Returns null until setBaseFont is called.
        return baseFont;
    }
}
