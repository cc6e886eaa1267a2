/*
 * Builds content-stream text in memory, with each operator method appending one line of operands
 * followed by the operator. Every number passes through num, and every line through op, which
 * encodes it as ISO-8859-1. getDeferredStream copies the bytes into the PdfStream at the moment of
 * the call, so operators added later reach it only on the next call.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.geometry.PdfTransform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

import javax.imageio.stream.ImageOutputStream;

/**
 * Writes content-stream operators, one per line. The PDF stream that carries
 * them (the deferred stream) gets them when it is asked for.
 */
public class DeferredStreamHolder {
    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    private final PdfStream deferredStream = new PdfStream();

    /** The PDF stream with the operators written so far; the writer refers to it. */
    public PdfStream getDeferredStream() {
        // Copies the whole buffer on each call and returns the same PdfStream object every time.
        deferredStream.setData(stream.toByteArray());
        return deferredStream;
    }

    /** Copies the operators written so far to the output. */
    public void internalToStream(ImageOutputStream out) throws IOException {
        // Writes the raw operator bytes, independently of the deferred stream.
        out.write(stream.toByteArray());
    }

    /** Forgets the operators written so far. */
    public void clear() {
        // The PdfStream keeps the data it was last given until getDeferredStream is called again.
        stream.reset();
    }

    public void gSave() {
        op("q");
    }

    public void gRestore() {
        op("Q");
    }

    public void moveTo(double x, double y) {
        op(num(x), num(y), "m");
    }

    public void lineTo(double x, double y) {
        op(num(x), num(y), "l");
    }

    public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        op(num(x1), num(y1), num(x2), num(y2), num(x3), num(y3), "c");
    }

    public void closePath() {
        op("h");
    }

    public void rectangle(double x, double y, double width, double height) {
        op(num(x), num(y), num(width), num(height), "re");
    }

    public void stroke(boolean close) {
        op(close ? "s" : "S");
    }

    public void fill(boolean evenOdd) {
        op(evenOdd ? "f*" : "f");
    }

    public void fillStroke(boolean close, boolean evenOdd) {
        // close and evenOdd together give "b*"; neither one gives "B".
        op((close ? "b" : "B") + (evenOdd ? "*" : ""));
    }

    /** Clips with the current path; unless preserve is set the path then ends unpainted. */
    public void clip(boolean evenOdd, boolean preserve) {
        op(evenOdd ? "W*" : "W");
        // A clip operator needs a path-ending operator after it, and "n" ends the path without
        // painting it.
        if (!preserve)
            op("n");
    }

    public void setLineCap(int cap) {
        op(Integer.toString(cap), "J");
    }

    public void setLineJoin(int join) {
        op(Integer.toString(join), "j");
    }

    public void setMiterLimit(double limit) {
        op(num(limit), "M");
    }

    public void setLineWidth(double width) {
        op(num(width), "w");
    }

    public void setDashPattern(double[] pattern, int phase) {
        StringBuilder array = new StringBuilder("[");
        for (int i = 0; i < pattern.length; i++)
            array.append(i == 0 ? "" : " ").append(num(pattern[i]));
        // A pattern {3, 2} with phase 0 gives "[3 2] 0 d"; an empty pattern gives "[]".
        op(array.append(']').toString(), Integer.toString(phase), "d");
    }

    public void transform(PdfTransform transform) {
        double[] m = transform.getMatrix();
        // Writes the six matrix entries, a to f, in order.
        op(num(m[0]), num(m[1]), num(m[2]), num(m[3]), num(m[4]), num(m[5]), "cm");
    }

    /** Sets the fill colour. */
    public void setColor(PdfColor color) {
        colour(color, "g", "rg", "k");
    }

    public void setStrokeColor(PdfColor color) {
        colour(color, "G", "RG", "K");
    }

    public void xObject(String name) {
        // The name goes through ObjectSerializer.nameText, as BMC tags and font names do.
        op(ObjectSerializer.nameText(name), "Do");
    }

    public void BMC(String tag) {
        op(ObjectSerializer.nameText(tag), "BMC");
    }

    public void EMC() {
        op("EMC");
    }

    private void colour(PdfColor color, String gray, String rgb, String cmyk) {
        double[] c = color.getComponents();
        String[] parts = new String[c.length + 1];
        for (int i = 0; i < c.length; i++)
            parts[i] = num(c[i]);
        // The component count picks the operator: one gives gray, three gives RGB and any other
        // count gives CMYK, so a fill of {1, 0, 0} gives "1 0 0 rg".
        parts[c.length] = c.length == 1 ? gray : c.length == 3 ? rgb : cmyk;
        op(parts);
    }

    private void op(String... parts) {
        // Characters outside ISO-8859-1 become '?' in the bytes.
        byte[] line = (String.join(" ", parts) + "\n").getBytes(StandardCharsets.ISO_8859_1);
        stream.write(line, 0, line.length);
    }

    private static String num(double v) {
        // Whole values below 1e15 print as integers, so 2.0 gives "2" and -0.0 gives "0".
        if (v == Math.rint(v) && Math.abs(v) < 1e15)
            return Long.toString((long) v);
        // Other values round half up to five decimals, with no trailing zeros or exponent, so
        // 0.1234567 gives "0.12346". NaN and infinite values throw NumberFormatException here.
        return BigDecimal.valueOf(v).setScale(5, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public void beginText() {
        op("BT");
    }

    public void endText() {
        op("ET");
    }

    public void setFont(String name, double size) {
        op(ObjectSerializer.nameText(name), num(size), "Tf");
    }

    /** Moves to the start of the next line, offset from the start of the current one. */
    public void moveText(double x, double y) {
        op(num(x), num(y), "Td");
    }

    /** Shows the text as a literal string: backslash, ( and ) escaped. */
    public void showText(String text) {
        StringBuilder sb = new StringBuilder("(");
        for (char ch : text.toCharArray()) {
            if (ch == '\\' || ch == '(' || ch == ')')
                sb.append('\\');
            sb.append(ch);
        }
        // Only those three characters are escaped; a line break inside the text is written as it
        // is.
        op(sb.append(')').toString(), "Tj");
    }

    public void setCharSpacing(double spacing) {
        op(num(spacing), "Tc");
    }

    public void setWordSpacing(double spacing) {
        op(num(spacing), "Tw");
    }

    public void setTextHorizontalScalePercentage(double percentage) {
        op(num(percentage), "Tz");
    }

    public void setTextLeading(double leading) {
        op(num(leading), "TL");
    }

    public void setTextRise(double rise) {
        op(num(rise), "Ts");
    }

    public void setTextRenderingMode(TextRenderMode mode) {
        // The ordinal is what gets written, so TextRenderMode must declare its constants in the
        // operator's numbering, starting from 0.
        op(Integer.toString(mode.ordinal()), "Tr");
    }
}
