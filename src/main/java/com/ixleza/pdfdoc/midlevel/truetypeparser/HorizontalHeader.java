/*
 * Reads only the metric count of an 'hhea' table, starting from the stream's current position at
 * the table start.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The 'hhea' table's count of horizontal metrics.
 */
public class HorizontalHeader {
    public int numberOfHMetrics;

    public static HorizontalHeader fromStream(ImageInputStream iios) throws IOException {
        HorizontalHeader header = new HorizontalHeader();
        // The count sits at byte 34, after the fixed fields.
        iios.skipBytes(34);
        header.numberOfHMetrics = iios.readUnsignedShort();
        return header;
    }
}
