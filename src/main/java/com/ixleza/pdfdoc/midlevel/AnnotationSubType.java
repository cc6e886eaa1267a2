package com.ixleza.pdfdoc.midlevel;

/**
 * The kinds of annotations (the Subtype entry).
 */
public enum AnnotationSubType {
    TEXT, LINK, STAMP, SQUARE, CIRCLE, SOUND, WIDGET
}
