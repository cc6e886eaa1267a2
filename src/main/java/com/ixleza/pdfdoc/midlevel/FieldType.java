/*
 * Four constants with no data, named by the field-kind abbreviations.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The kinds of form fields (the FT entry).
 */
public enum FieldType {
    BTN, TX, CH, SIG
}
