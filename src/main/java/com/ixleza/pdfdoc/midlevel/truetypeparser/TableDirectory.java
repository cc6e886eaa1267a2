/*
 * Reads one 16-byte table directory entry from the stream's position and tells whether that entry
 * is the 'name' table's.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.stream.ImageInputStream;

/**
 * One entry of a TrueType file's table directory: tag, checksum, offset and length of a table.
 */
public class TableDirectory {
    public String tagString;
    public int checkSum;
    public int offset;
    public int length;

    /**
     * Reads the entry at the stream's position; null if the stream ends first.
     */
    public static TableDirectory fromStream(ImageInputStream iios) throws IOException {
        try {
            TableDirectory table = new TableDirectory();
            byte[] tag = new byte[4];
            iios.readFully(tag);
            // ISO-8859-1 maps each byte to one char, so the tag is always four chars long.
            table.tagString = new String(tag, StandardCharsets.ISO_8859_1);
            table.checkSum = iios.readInt();
            // Offset and length are read as signed ints, so values of 2^31 or more come out
            // negative; callers mask them with 0xFFFFFFFFL, as TTGlyphLocations does.
            table.offset = iios.readInt();
            table.length = iios.readInt();
            return table;
        }
        catch (EOFException e) {
            return null;
        }
    }

    public boolean isNameEntry() {
        // An exact, case-sensitive match; a null tag gives false.
        return "name".equals(tagString);
    }
}
