/*
 * Makes a new stored stream on each call, for a compressor to write into.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

public interface StoredStreamProvider
{
    StoredStream makeStream();
}
