/*
 * Four trapping states, with NONE kept apart from UNKNOWN.
 */
package com.ixleza.pdfdoc;

/**
 * Whether a document has been trapped for printing.
 */
public enum PdfTrapSetting
{
    NONE, TRUE, FALSE, UNKNOWN
}
