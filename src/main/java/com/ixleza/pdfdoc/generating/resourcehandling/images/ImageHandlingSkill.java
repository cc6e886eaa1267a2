/*
 * Passed to canCompress to say which use the codecs are wanted for.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

/** What a compressor is asked to handle an image for. */
public enum ImageHandlingSkill {
    RASTERIZATION, ENCODING, ANALYSIS, PERFECT
}
