package com.ixleza.pdfdoc.midlevel;

/**
 * A stream of a sound annotation (its samples).
 */
public class SoundStream extends EmbeddedStream {
}
