/*
 * The constants are spelled as the PDF names, so nameString just returns name().
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * How a destination fits its page in the window.
 */
public enum FitMode {
    XYZ, Fit, FitB, FitH, FitV, FitBH, FitR;

    /**
     * The mode of the PDF name, or null.
     */
    public FitMode valueof(String name) {
        // Exact, case-sensitive match; a null or unknown name returns null instead of throwing as
        // valueOf would.
        for (FitMode m : values()) {
            if (m.name().equals(name)) {
                return m;
            }
        }
        return null;
    }

    public String nameString() {
        return name();
    }
}
