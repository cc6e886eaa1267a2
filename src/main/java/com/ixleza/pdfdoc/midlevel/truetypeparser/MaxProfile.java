/*
 * Reads numGlyphs from a 'maxp' table at the stream's current position.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The 'maxp' table's glyph count.
 */
public class MaxProfile {
    public int numGlyphs;

    public static MaxProfile fromStream(ImageInputStream iios) throws IOException {
        MaxProfile profile = new MaxProfile();
        // Skips the four-byte version field first.
        iios.skipBytes(4);
        profile.numGlyphs = iios.readUnsignedShort();
        return profile;
    }
}
