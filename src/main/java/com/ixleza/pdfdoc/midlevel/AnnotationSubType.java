/*
 * Lists the annotation kinds that an annotation's Subtype entry can name.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The kinds of annotations (the Subtype entry).
 */
public enum AnnotationSubType {
    TEXT, LINK, STAMP, SQUARE, CIRCLE, SOUND, WIDGET,
    LINE, FREE_TEXT, HIGHLIGHT, UNDERLINE, SQUIGGLY, STRIKE_OUT
}
