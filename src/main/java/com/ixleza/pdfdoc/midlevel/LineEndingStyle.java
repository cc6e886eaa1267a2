/*
 * Ten ending styles as constants with no data, NONE among them.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The ending of a line (the entries of LE).
 */
public enum LineEndingStyle {
    NONE, SQUARE, CIRCLE, DIAMOND, OPEN_ARROW, CLOSED_ARROW, BUTT, R_OPEN_ARROW, R_CLOSED_ARROW, SLASH
}
