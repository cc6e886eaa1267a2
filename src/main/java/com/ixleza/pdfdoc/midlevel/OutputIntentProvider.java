/*
 * Maps a colour space type to the output intent to use for it.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * Gives the output intent for a document's colour space.
 */
public interface OutputIntentProvider {
    OutputIntent provideIntent(ColorSpaceType colorSpace);
}
