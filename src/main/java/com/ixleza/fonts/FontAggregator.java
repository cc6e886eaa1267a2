/*
 * Pairs a collection of found fonts with the provider that reads font files.
 */
package com.ixleza.fonts;

/**
 * A source of fonts, with the provider that describes a font file.
 */
public interface FontAggregator {
	Iterable<FontInfo> fonts();

	FontInfoProvider getFontInfoProvider();
}
