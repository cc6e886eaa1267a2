/*
 * Reads the three unsigned 16-bit fields that open a 'name' table from wherever the stream is
 * placed, so the caller must seek to the table first.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The header of the 'name' table: format, number of name records, offset of the string storage.
 */
public class NameTableHeader {
    public int format;
    public int nrCount;
    public int storageOffset;

    public static NameTableHeader fromStream(ImageInputStream iios) throws IOException {
        try {
            NameTableHeader header = new NameTableHeader();
            header.format = iios.readUnsignedShort();
            header.nrCount = iios.readUnsignedShort();
            // Each field is unsigned, so 0 to 65535.
            header.storageOffset = iios.readUnsignedShort();
            return header;
        }
        catch (EOFException e) {
            // If the stream ends part way, the bytes already read stay consumed and the partial
            // header is dropped.
            return null;
        }
    }
}
