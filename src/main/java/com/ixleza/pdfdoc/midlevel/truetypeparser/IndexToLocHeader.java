/*
 * Reads only indexToLocFormat from a 'head' table that starts at the stream's current position.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The 'head' table's format of the glyph locations (0 short, 1 long).
 */
public class IndexToLocHeader {
    public int indexToLocFormat;

    public static IndexToLocHeader fromStream(ImageInputStream iios) throws IOException {
        IndexToLocHeader header = new IndexToLocHeader();
        // That field is the signed short at byte 50.
        iios.skipBytes(50);
        header.indexToLocFormat = iios.readShort();
        return header;
    }
}
