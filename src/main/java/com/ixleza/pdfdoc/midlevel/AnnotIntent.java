/*
 * Lists the intents a markup annotation can declare.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The intent of a markup annotation (the IT entry).
 */
public enum AnnotIntent {
    FREE_TEXT, FREE_TEXT_CALLOUT, FREE_TEXT_TYPE_WRITER, LINE_ARROW, LINE_DIMENSION
}
