/*
 * Holds a text set-up for a default appearance: font name and size, plus character and word
 * spacing, horizontal scaling, leading, rise, render mode, colours and a text matrix. Each
 * optional setting has an is…Default or needs… test that tells whether it differs from the PDF
 * default. toDAString hands this object to DefaultAppearanceBuilder, together with a mapping that
 * returns the given resource name for any font name.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.midlevelextensions.DefaultAppearanceBuilder;
import com.ixleza.pdfdoc.geometry.PdfTransform;

/**
 * How text is drawn by default (what a DA string says): the font and its size, and the text state that
 * differs from the defaults.
 */
public class PdfTextAppearance {
    private String fontName;
    private double fontSize;
    private double characterSpacing;
    private double wordSpacing;
    /**
     * 100 percent is the PDF default for horizontal scaling; the other numeric text-state fields
     * default to 0.
     */
    private double horizontalScaling = 100;
    private double leading;
    private double rise;
    private PdfTextRenderMode renderMode = PdfTextRenderMode.FILL;
    private PdfColor strokeColor;
    private PdfColor fillColor;
    /**
     * Identity by default and has no setter; getMatrix returns this same object.
     */
    private PdfTransform matrix = PdfTransform.identity();

    public PdfTextAppearance(String fontName, double fontSize) {
        this.fontName = fontName;
        this.fontSize = fontSize;
    }

    /** The DA string of this appearance, its font referred to by the resource name. */
    public String toDAString(String fontResourceName) {
        // The lambda ignores its argument, so every font name the builder asks about maps to
        // fontResourceName.
        return DefaultAppearanceBuilder.toDAString(this, name -> fontResourceName);
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public double getCharacterSpacing() {
        return characterSpacing;
    }

    public boolean isCharacterSpacingDefault() {
        // An exact comparison: a computed value of 1e-17 counts as not default.
        return characterSpacing == 0;
    }

    public double getWordSpacing() {
        return wordSpacing;
    }

    public boolean isWordSpacingDefault() {
        return wordSpacing == 0;
    }

    public double getHorizontalScaling() {
        return horizontalScaling;
    }

    public boolean isHorizontalScalingDefault() {
        return horizontalScaling == 100;
    }

    public double getLeading() {
        return leading;
    }

    public boolean isLeadingDefault() {
        return leading == 0;
    }

    public double getRise() {
        return rise;
    }

    public boolean isRiseDefault() {
        return rise == 0;
    }

    public PdfTextRenderMode getRenderMode() {
        return renderMode;
    }

    public boolean isRenderModeDefault() {
        return renderMode == PdfTextRenderMode.FILL;
    }

    public PdfColor getStrokeColor() {
        return strokeColor;
    }

    public boolean needsStrokeColor() {
        // A null colour means no stroke colour operator is needed; needsFillColor works the same
        // way.
        return strokeColor != null;
    }

    public PdfColor getFillColor() {
        return fillColor;
    }

    public boolean needsFillColor() {
        return fillColor != null;
    }

    public PdfTransform getMatrix() {
        return matrix;
    }
}
