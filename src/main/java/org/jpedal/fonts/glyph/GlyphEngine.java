package org.jpedal.fonts.glyph;

/**
 * an outside glyph engine, loaded by name (type only here)
 */
public interface GlyphEngine {
}
