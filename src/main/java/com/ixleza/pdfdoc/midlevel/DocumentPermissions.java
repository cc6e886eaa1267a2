/*
 * Holds one entry, DocMDP, as a plain DelayableObject that is written as a reference and omitted
 * when null (flags 5 = 1 | 4).
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The catalog's permissions dictionary (Perms): the signature of the document's modification detection.
 */
public class DocumentPermissions extends DelayableObject {
    private DelayableObject docMDP;

    @PdfProperty(flags = 5)
    public final DelayableObject getDocMDP() {
        return docMDP;
    }

    public final void setDocMDP(DelayableObject value) {
        docMDP = value;
    }
}
