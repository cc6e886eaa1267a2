/*
 * Static factory for gray and RGB colours; it has no instances.
 */
package com.ixleza.pdfdoc.generating.color;

/** Makes colours. */
public final class PdfColorFactory {
    private PdfColorFactory() {
    }

    public static PdfColor fromRgb(double red, double green, double blue) {
        return new PdfColor(red, green, blue);
    }

    public static PdfColor fromGray(double gray) {
        return new PdfColor(gray);
    }

    public static PdfColor fromColor(java.awt.Color color) {
        // AWT channels from 0 to 255 are scaled to 0 to 1, e.g. 255 gives 1.0 and 128 about 0.502;
        // alpha is dropped.
        return fromRgb(color.getRed() / 255.0, color.getGreen() / 255.0, color.getBlue() / 255.0);
    }
}
