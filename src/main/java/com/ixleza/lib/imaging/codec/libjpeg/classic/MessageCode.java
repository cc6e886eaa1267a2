/*
 * Lists the JPEG error codes reported here; JERR_BAD_VIRTUAL_ACCESS is the only one.
 */
package com.ixleza.lib.imaging.codec.libjpeg.classic;

/**
 * Codes of the errors the JPEG library reports through an {@link ErrorProcessor}.
 */
public enum MessageCode {
    JERR_BAD_VIRTUAL_ACCESS
}
