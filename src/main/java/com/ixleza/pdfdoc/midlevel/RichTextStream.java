package com.ixleza.pdfdoc.midlevel;

/**
 * A stream of a rich text value.
 */
public class RichTextStream extends EmbeddedStream {
}
