package com.ixleza.pdfdoc.midlevel;

/**
 * A stream of the mid-level model (content, appearance, form XObject).
 */
public class PdfStream extends EmbeddedStream {
}
