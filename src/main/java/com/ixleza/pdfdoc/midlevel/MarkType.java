/*
 * Each constant names the construct that a pushed mark begins.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * What a mark on the operand stack opens.
 */
public enum MarkType {
    DICTIONARY, ARRAY, PROCEDURE
}
