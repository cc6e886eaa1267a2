/*
 * The rendering intents an image can carry; only NONE is defined here.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The rendering intent of an image; NONE leaves the Intent entry out.
 */
public enum RenderingIntent {
    NONE
}
