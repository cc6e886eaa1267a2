/*
 * The seven resource categories, each tied to its resource dictionary key.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The categories of a resource dictionary.
 */
public enum ResourceType {
    EXT_G_STATE("ExtGState"), COLOR_SPACE("ColorSpace"), PATTERN("Pattern"), SHADING("Shading"),
    X_OBJECT("XObject"), FONT("Font"), PROPERTIES("Properties");

    /**
     * The text nameString returns; for example, X_OBJECT gives "XObject".
     */
    private final String key;

    ResourceType(String key) {
        this.key = key;
    }

    public String nameString() {
        return key;
    }
}
