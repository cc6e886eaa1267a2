/*
 * The predefined font encodings, each paired with its PDF name and looked up by that name.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The predefined font encodings.
 */
public enum PdfEncoding {
    NONE(""), STANDARD("StandardEncoding"), WIN_ANSI("WinAnsiEncoding"), MAC_ROMAN("MacRomanEncoding"),
    MAC_EXPERT("MacExpertEncoding"), PDF_DOC("PDFDocEncoding");

    private final String name;

    PdfEncoding(String name) {
        this.name = name;
    }

    public String nameString() {
        return name;
    }

    /**
     * The encoding of the PDF name, or null.
     */
    public PdfEncoding valueof(String name) {
        // A linear search over the constants; NONE is skipped so it is never returned, and an
        // unknown name gives null.
        for (PdfEncoding e : values()) {
            if (e != NONE && e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }
}
