/*
 * Reads an 'hmtx' table at the directory's offset: the first nHMetrics glyphs have a width and a
 * bearing, and later glyphs have a bearing only.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The 'hmtx' table: an advance width per metric, a left side bearing per glyph.
 */
public class HorizontalMetrics {
    public final int[] advanceWidths;
    public final short[] leftSideBearings;

    public HorizontalMetrics(ImageInputStream iios, TableDirectory directory, int nHMetrics, int numGlyphs)
            throws IOException {
        advanceWidths = new int[nHMetrics];
        leftSideBearings = new short[numGlyphs];
        // The offset is widened as an unsigned 32-bit value, so values above 2^31 do not become
        // negative.
        iios.seek(directory.offset & 0xFFFFFFFFL);
        // With nHMetrics 2 and numGlyphs 4, this reads width, bearing, width, bearing, bearing,
        // bearing: 12 bytes in all.
        for (int i = 0; i < numGlyphs; i++) {
            if (i < nHMetrics)
                advanceWidths[i] = iios.readUnsignedShort();
            leftSideBearings[i] = iios.readShort();
        }
    }
}
