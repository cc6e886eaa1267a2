/*
 * The four trapping states: UNSPECIFIED alongside TRUE, FALSE and UNKNOWN.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The Trapped entry of the document information.
 */
public enum TrappedValue {
    UNSPECIFIED, TRUE, FALSE, UNKNOWN
}
