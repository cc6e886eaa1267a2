/*
 * The three transform methods; nameString gives each constant's exact name, for example "UR3".
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The transform method of a signature reference.
 */
public enum TransformMethod {
    DocMDP, UR3, FieldMDP;

    public String nameString() {
        return name();
    }
}
