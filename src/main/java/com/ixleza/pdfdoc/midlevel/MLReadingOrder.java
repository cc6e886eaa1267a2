/*
 * nameString returns the constant's name unchanged, so the PDF name stays L2R or R2L.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The reading order of the viewer preferences (the Direction entry).
 */
public enum MLReadingOrder {
    L2R, R2L;

    public String nameString() {
        return name();
    }
}
