/*
 * Holds a signature dictionary's entries as plain fields behind annotated getters: the signed
 * bytes, the covered byte range, the signing time and the references.
 */
package com.ixleza.pdfdoc.midlevel;

import org.joda.time.DateTime;

/**
 * A signature dictionary: the signature's contents, the byte range they cover, the signing time and the
 * signature references.
 */
public class SignatureDictionary extends DelayableObject {
    /**
     * The setters keep the arrays they are given, so later changes to the caller's array show up
     * here too.
     */
    private byte[] contents;
    private long[] byteRange;
    private DateTime m;
    private SignatureReference[] reference;

    @PdfProperty(flags = 4)
    public final byte[] getContents() {
        return contents;
    }

    public final void setContents(byte[] contents) {
        this.contents = contents;
    }

    @PdfProperty(flags = 4)
    public final long[] getByteRange() {
        return byteRange;
    }

    public final void setByteRange(long[] byteRange) {
        this.byteRange = byteRange;
    }

    @PdfProperty(flags = 4)
    public final DateTime getM() {
        return m;
    }

    public final void setM(DateTime m) {
        this.m = m;
    }

    /**
     * Reference is the only entry whose property annotation carries version 1.5.
     */
    @PdfProperty(flags = 4, version = 1.5)
    public final SignatureReference[] getReference() {
        return reference;
    }

    public final void setReference(SignatureReference[] reference) {
        this.reference = reference;
    }
}
