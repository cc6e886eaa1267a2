/*
 * Holds only the named destinations, read and written through the annotated getter.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The catalog's name dictionary (Names).
 */
public class NameDictionary extends DelayableObject {
    private NamedDestinations dests;

    @PdfProperty(flags = 4)
    public final NamedDestinations getDests() {
        return dests;
    }

    public final void setDests(NamedDestinations value) {
        dests = value;
    }
}
