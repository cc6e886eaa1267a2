/*
 * Three constants: one-sided, and two-sided flipped on either edge.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The paper handling of the print dialog.
 */
public enum MLDuplexMode {
    SIMPLEX, DUPLEX_FLIP_SHORT_EDGE, DUPLEX_FLIP_LONG_EDGE
}
