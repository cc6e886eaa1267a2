/*
 * Reads one 12-byte name table record made of six unsigned shorts. value starts as null and stays
 * null until it is set from the string storage, and toString returns it.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * One record of the 'name' table; the parser sets its value from the string storage.
 */
public class NameRecord {
    public int platformID;
    public int encodingID;
    public int languageID;
    public int nameID;
    public int stringLength;
    /**
     * The string's offset in bytes within the name table's string storage; stringLength gives its
     * byte count.
     */
    public int stringOffset;
    public String value;

    public static NameRecord fromStream(ImageInputStream iios) throws IOException {
        try {
            NameRecord record = new NameRecord();
            record.platformID = iios.readUnsignedShort();
            record.encodingID = iios.readUnsignedShort();
            record.languageID = iios.readUnsignedShort();
            record.nameID = iios.readUnsignedShort();
            record.stringLength = iios.readUnsignedShort();
            record.stringOffset = iios.readUnsignedShort();
            return record;
        }
        catch (EOFException e) {
            // If the data ends part way through, the result is null and the fields already read
            // are dropped.
            return null;
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
