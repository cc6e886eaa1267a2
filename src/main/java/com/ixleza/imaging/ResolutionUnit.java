/*
 * Only one unit exists; the decoders convert centimetres and metres to it.
 */
package com.ixleza.imaging;

/**
 * Units of an image resolution.
 */
public enum ResolutionUnit {
	DOTS_PER_INCH
}
