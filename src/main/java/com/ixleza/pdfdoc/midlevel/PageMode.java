/*
 * Choices for how a viewer shows a document when it opens.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * How a document is shown when opened.
 */
public enum PageMode {
    USE_NONE, USE_OUTLINES, USE_THUMBS, FULL_SCREEN, USE_OC, USE_ATTACHMENTS
}
