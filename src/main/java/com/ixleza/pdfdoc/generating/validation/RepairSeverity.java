/*
 * Ranks repairs by declaration order, so reordering the constants changes isMoreSevereThan.
 */
package com.ixleza.pdfdoc.generating.validation;

/**
 * How much a repair changes a document, from least to most.
 */
public enum RepairSeverity {
    NONE, MINOR, MAJOR;

    public boolean isMoreSevereThan(RepairSeverity other) {
        return compareTo(other) > 0;
    }
}
