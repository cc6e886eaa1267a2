/*
 * Holds only V; the accessors are final, so subclasses cannot change how V is read or set.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A parameters dictionary that names its version (the V entry), as the transform parameters of a signature
 * reference do.
 */
public class PdfTypedDictionary extends DelayableObject {
    private String v;

    @PdfProperty(flags = 8)
    public final String getV() {
        return v;
    }

    public final void setV(String v) {
        this.v = v;
    }
}
