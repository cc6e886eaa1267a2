/*
 * Kinds of low-level objects, including the marks and procedures the parser uses.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The kinds of low-level PDF objects.
 */
public enum PdfObjectType {
    NULL, BOOLEAN, NUMBER, STRING, BINARY_DATA, NAME, ARRAY, DICTIONARY, STREAM, OBJECT_DEF, MARK, PROCEDURE
}
