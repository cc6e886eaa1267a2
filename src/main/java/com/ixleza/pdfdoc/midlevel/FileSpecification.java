/*
 * Holds a file specification's FS and F strings. Type cannot be set: getType and defaultType both
 * return Filespec, so the written value always equals the default.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A file specification dictionary.
 */
public class FileSpecification extends DelayableObject {
    private String fs;
    private String f;

    @PdfProperty(flags = 12)
    public final String getType() {
        return "Filespec";
    }

    public static String defaultType() {
        return "Filespec";
    }

    @PdfProperty(flags = 12)
    public final String getFS() {
        return fs;
    }

    public final void setFS(String value) {
        fs = value;
    }

    @PdfProperty(flags = 4)
    public final String getF() {
        return f;
    }

    public final void setF(String value) {
        f = value;
    }
}
