/*
 * Models an ICC-based colour space whose dictionary and profile data live in one stream. On read,
 * initializeFromPdfDictionary copies N and Alternate from the dictionary's extra entries and keeps
 * the dictionary as the profile when it is a stream. On write, writeProperties emits N, an
 * optional Alternate and a Length taken from that stream, and writeStreamData copies the stream's
 * bytes. Length and data therefore always come from the same object.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

/**
 * The stream of an ICC-based colour space: the profile's data, its number of components (N) and the colour
 * space to use in its place (Alternate).
 */
public class IccBasedDictionary extends BaseColorSpace {
    private ColorSpaceType alternate;
    private int n;
    private PdfStream stream;

    @Override
    protected int getLLComponents() {
        // The component count is n, whatever N held; it stays 0 until set or read.
        return n;
    }

    @Override
    protected ColorSpaceType getLLColorSpace() {
        return ColorSpaceType.ICC_BASED;
    }

    public ColorSpaceType getAlternate() {
        return alternate;
    }

    public void setAlternate(ColorSpaceType value) {
        alternate = value;
    }

    public int getN() {
        return n;
    }

    public void setN(int value) {
        n = value;
    }

    /**
     * The stream that holds the profile.
     */
    public PdfStream getStream() {
        return stream;
    }

    public void setStream(PdfStream value) {
        stream = value;
    }

    /**
     * Reads N and Alternate from the stream's dictionary; a stream read from a file is kept as the profile.
     */
    @Override
    public void initializeFromPdfDictionary(DelayableObject dict) {
        Object count = dict.getExtraEntries().get("N");
        Object alt = dict.getExtraEntries().get("Alternate");
        // A missing or non-numeric N leaves n unchanged.
        if (count instanceof Number) {
            n = ((Number) count).intValue();
        }
        // Only a name is accepted; an Alternate given in any other form leaves alternate
        // unchanged.
        if (alt instanceof MLPdfName) {
            alternate = (ColorSpaceType) enumFromName(ColorSpaceType.class, ((MLPdfName) alt).getName());
        }
        if (dict instanceof PdfStream) {
            stream = (PdfStream) dict;
        }
    }

    /**
     * N, Alternate and the length of the profile; no white or black point.
     */
    @Override
    protected void writeProperties(ObjectReference ref, PdfDocumentWriter w) throws IOException {
        writeName("N", ref, w);
        intWriter(n, ref, w, null);
        if (alternate != null) {
            writeName("Alternate", ref, w);
            writeName(alternate.nameString(), ref, w);
        }
        writeName("Length", ref, w);
        // With no stream or no stream data, Length is written as 0 and writeStreamData writes
        // nothing. The long length is narrowed to int.
        intWriter(stream == null || stream.getStream() == null ? 0 : (int) stream.getStream().length(), ref, w, null);
    }

    @Override
    void writeStreamData(ObjectReference ref, PdfDocumentWriter w) throws IOException {
        if (stream != null) {
            stream.writeStreamData(ref, w);
        }
    }
}
