/*
 * Without nameString, these are written by the capitalised-words rule; for example, CROP_BOX
 * becomes CropBox.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A page boundary of the viewer preferences.
 */
public enum MLViewBox {
    MEDIA_BOX, CROP_BOX, BLEED_BOX, TRIM_BOX, ART_BOX
}
