/*
 * Supplies one push-write encoder for each filter name when stream data is written.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * Makes the encoder that writes a stream's data for one of its filters.
 */
public interface StreamCodecFactory {
    MLPushWriteStream createEncoder(FilterName filter);
}
