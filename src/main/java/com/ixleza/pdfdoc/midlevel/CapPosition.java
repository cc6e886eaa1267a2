/*
 * Lists the two places a line annotation's caption can sit.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * Where the caption of a line annotation goes (the CP entry).
 */
public enum CapPosition {
    INLINE, TOP
}
