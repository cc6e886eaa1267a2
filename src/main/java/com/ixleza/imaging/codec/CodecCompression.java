/*
 * Empty base for per-codec compression settings; it declares no state and no methods.
 */
package com.ixleza.imaging.codec;

/**
 * The base of a codec's compression options.
 */
public abstract class CodecCompression {

	protected CodecCompression() {
	}
}
