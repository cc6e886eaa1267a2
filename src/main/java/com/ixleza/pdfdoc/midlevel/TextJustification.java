/*
 * The three text field alignments: left, centred and right.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * Quadding of a text field (the Q entry, written as a number).
 */
public enum TextJustification {
    LEFT_JUSTIFIED, CENTERED, RIGHT_JUSTIFIED
}
