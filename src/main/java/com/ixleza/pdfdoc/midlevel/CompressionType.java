/*
 * Lists the compressions available for image XObject data, NONE included.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The compressions an image XObject's data can be written with.
 */
public enum CompressionType {
    NONE, CCITT_GROUP_4, RUN_LENGTH, LZW, FLATE, JBIG2, DCT, JPX
}
