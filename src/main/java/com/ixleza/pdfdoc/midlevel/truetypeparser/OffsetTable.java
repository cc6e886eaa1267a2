/*
 * Reads the start of a TrueType offset table from the stream's position and leaves the stream on
 * the first table directory entry.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The offset table at the start of a TrueType file.
 */
public class OffsetTable {
    public int majorVersion;
    public int minorVersion;
    public int tableCount;

    /**
     * Reads the table at the stream's position; null if the stream ends first.
     */
    public static OffsetTable fromStream(ImageInputStream iios) throws IOException {
        try {
            OffsetTable table = new OffsetTable();
            table.majorVersion = iios.readUnsignedShort();
            table.minorVersion = iios.readUnsignedShort();
            // Unsigned, so 0 to 65535; tells how many directory entries follow.
            table.tableCount = iios.readUnsignedShort();
            // Passes over the six bytes after the count that nothing here uses, so the next read
            // lands on the first directory entry.
            iios.skipBytes(6);
            return table;
        }
        catch (EOFException e) {
            return null;
        }
    }
}
