/*
 * Loads the glyph location table that a directory entry points at, in its 16-bit or 32-bit form,
 * into one array of longs.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The 'loca' table: the offset of each glyph in 'glyf', and the end of the last.
 */
public class TTGlyphLocations {
    public long[] offsets;

    public static TTGlyphLocations fromStream(ImageInputStream iios, TableDirectory directory, int numGlyphs,
            boolean shortFormat) throws IOException {
        TTGlyphLocations locations = new TTGlyphLocations();
        // numGlyphs + 1 entries: glyph i spans offsets[i] to offsets[i+1], so its length is their
        // difference.
        locations.offsets = new long[numGlyphs + 1];
        // The mask keeps a table placed at 2^31 or above positive; a stored offset of -1 becomes
        // 4294967295.
        iios.seek(directory.offset & 0xFFFFFFFFL);
        // The short form holds half the offset, so a stored 0x0010 gives 32.
        for (int i = 0; i <= numGlyphs; i++)
            locations.offsets[i] = shortFormat ? iios.readUnsignedShort() * 2L : iios.readUnsignedInt();
        return locations;
    }
}
