/*
 * Five constants with no data, named by single letters.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * How a widget is highlighted when clicked (the H entry).
 */
public enum HighlightMode {
    N, I, O, P, T
}
