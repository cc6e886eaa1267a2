/*
 * Builds the object location table. readXRefs finds the last startxref offset, then walks the
 * chain of sections through each one's Prev, reading either a classic xref table or a
 * cross-reference stream and writing every entry into the shared XRefTable. The first section read
 * becomes the trailer, which later gives the Root reference, the Encrypt reference and the file
 * ID, so getTrailer, getEncryptionObject and getFileID only return values after readXRefs. Stream
 * sections are read through RawObjectReader from the shared RandomAccessSource, which moves its
 * position.
 */
package org.jpedal.io.types;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jpedal.exception.PdfException;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.io.ObjectParser;
import org.jpedal.io.RandomAccessSource;
import org.jpedal.objects.raw.PdfObject;

/**
 * finds the cross-reference tables and streams (following Prev) and the trailer
 */
public class XRefReader {

    private final RandomAccessSource source;
    private final long fileLength;
    private final XRefTable xref;

    private PdfObject trailer;

    public XRefReader(final RandomAccessSource source, final long fileLength, final XRefTable xref) {
        this.source = source;
        this.fileLength = fileLength;
        this.xref = xref;
    }

    /**
     * read all cross-reference sections into the table and return the document catalog (not yet loaded)
     */
    public PdfObject readXRefs(final PdfObject rootObj, final PdfObjectReader reader, final RawObjectReader decoder) throws PdfException {
        final byte[] all = source.getBytes();
        // Only the last 1024 bytes, or the whole file if shorter, are searched, and lastIndexOf
        // takes the final startxref.
        final String tail = new String(all, (int) Math.max(0, fileLength - 1024), (int) Math.min(1024, fileLength));
        final int found = tail.lastIndexOf("startxref");
        if (found == -1) {
            throw new PdfException("startxref");
        }
        // The first token after the 9-letter keyword is the offset: "startxref\n1234\n%%EOF" gives
        // 1234.
        long offset = Long.parseLong(tail.substring(found + 9).trim().split("\\s+")[0]);
        final Set<Long> seen = new HashSet<>();
        // Stops at a missing Prev (-1), an offset outside the file, or an offset already read, so
        // a Prev chain that loops back cannot run forever.
        while (offset >= 0 && offset < fileLength && seen.add(offset)) {
            // A section starting with "xref" is a classic table; anything else is taken to be a
            // cross-reference stream object.
            final PdfObject section = startsWith(all, (int) offset, "xref") ? readTable(all, (int) offset, reader) : readStream(offset, reader, decoder);
            if (trailer == null) {
                // The first section read is the one startxref points to, and it alone is kept as
                // the trailer.
                trailer = section;
            }
            final Object hybrid = section.get("XRefStm");
            if (hybrid instanceof Number) {
                // A classic table can also name a cross-reference stream through XRefStm; its
                // entries are read here, but it does not join the Prev chain.
                readStream(((Number) hybrid).longValue(), reader, decoder);
            }
            final Object prev = section.get("Prev");
            offset = prev instanceof Number ? ((Number) prev).longValue() : -1;
        }
        if (trailer == null || !(trailer.getValues().get("Root") instanceof PdfObject)) {
            throw new PdfException("Root");
        }
        final String rootRef = ((PdfObject) trailer.getValues().get("Root")).getReference();
        // Only the reference and reader are set on the catalog; its contents are loaded later
        // through the reader.
        final PdfObject root = rootObj != null ? rootObj : new PdfObject();
        root.setRef(rootRef);
        root.setReader(reader);
        return root;
    }

    private static boolean startsWith(final byte[] data, int ptr, final String word) {
        // Leading whitespace is skipped because an offset may point just before the keyword.
        while (ptr < data.length && Character.isWhitespace(data[ptr])) {
            ptr++;
        }
        return ptr + word.length() <= data.length && new String(data, ptr, word.length()).equals(word);
    }

    /** classic table: "xref", subsections "start count" of 20-byte entries, then "trailer" */
    private PdfObject readTable(final byte[] data, final int offset, final PdfObjectReader reader) {
        // trailerAt is relative to offset, so the table text is the bytes from offset up to
        // "trailer".
        final int trailerAt = new String(data, offset, data.length - offset, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("trailer");
        final String[] tokens = new String(data, offset, trailerAt).trim().split("\\s+");
        // Token 0 is "xref"; each subsection is "start count" followed by count entries of three
        // tokens, offset, generation and n or f.
        int ptr = 1;
        while (ptr + 1 < tokens.length) {
            final int start = Integer.parseInt(tokens[ptr]);
            final int count = Integer.parseInt(tokens[ptr + 1]);
            ptr += 2;
            for (int n = 0; n < count && ptr + 2 < tokens.length; n++, ptr += 3) {
                // For "0 2 0000000000 65535 f 0000000017 00000 n", object 0 is stored with -2 and
                // object 1 with offset 17.
                if (tokens[ptr + 2].equals("n")) {
                    xref.setEntry(start + n, Long.parseLong(tokens[ptr]), false);
                } else {
                    xref.setEntry(start + n, -2, false);
                }
            }
        }
        final PdfObject section = new PdfObject();
        // The trailer dictionary starts 7 bytes, the length of "trailer", after the keyword.
        new ObjectParser(reader).parse(section, offset + trailerAt + 7, data);
        return section;
    }

    /** cross-reference stream: W field widths, Index ranges; type 1 offset, type 2 compressed */
    private PdfObject readStream(final long offset, final PdfObjectReader reader, final RawObjectReader decoder) {
        try {
            source.seek(offset);
        } catch (final IOException e) {
            return new PdfObject();
        }
        final PdfObject section = new PdfObject();
        // The stream object is read from the seek position up to its endobj, and parse decodes its
        // stream through the reader.
        new ObjectParser(reader).parse(section, 0, decoder.read(-1, null));
        final float[] w = section.getFloatArray("W");
        float[] index = section.getFloatArray("Index");
        if (index == null) {
            // Without Index, one range covers objects 0 to Size-1.
            index = new float[]{0, ((Number) section.get("Size")).intValue()};
        }
        final byte[] entries = section.getDecodedStream();
        if (w == null || entries == null) {
            return section;
        }
        // Each entry is three big-endian fields of W bytes each; for W [1 2 1] an entry is 4
        // bytes.
        final int entrySize = (int) (w[0] + w[1] + w[2]);
        int ptr = 0;
        for (int range = 0; range + 1 < index.length; range += 2) {
            for (int n = 0; n < (int) index[range + 1] && ptr + entrySize <= entries.length; n++) {
                // With no type field, type 1 is assumed; the third field is not read.
                final long type = w[0] == 0 ? 1 : field(entries, ptr, (int) w[0]);
                final long value = field(entries, ptr + (int) w[0], (int) w[1]);
                ptr += entrySize;
                final int objNum = (int) index[range] + n;
                // Bytes 01 00 1A 00 with W [1 2 1] give type 1 and value 26, the object's byte
                // offset; type 2 stores the value with the compressed flag set, and any other type
                // is stored as -2.
                if (type == 1) {
                    xref.setEntry(objNum, value, false);
                } else if (type == 2) {
                    xref.setEntry(objNum, value, true);
                } else {
                    xref.setEntry(objNum, -2, false);
                }
            }
        }
        return section;
    }

    private static long field(final byte[] data, final int start, final int width) {
        long value = 0;
        for (int n = 0; n < width; n++) {
            // Big-endian: bytes 01 02 give 258.
            value = (value << 8) | (data[start + n] & 255);
        }
        return value;
    }

    /** the trailer */
    public PdfObject getTrailer() {
        return trailer;
    }

    /** the encryption dictionary reference (its reference as unresolved data), null if not encrypted */
    public PdfObject getEncryptionObject() {
        final Object encrypt = trailer == null ? null : trailer.getValues().get("Encrypt");
        if (!(encrypt instanceof PdfObject) || ((PdfObject) encrypt).getReference() == null) {
            return null;
        }
        final PdfObject encObj = (PdfObject) encrypt;
        // The reference text, such as "5 0 R", is set as the object's unresolved data so it can be
        // resolved later.
        encObj.setUnresolvedData(encObj.getReference().getBytes(), 0);
        return encObj;
    }

    /** first file ID */
    public byte[] getFileID() {
        final Object id = trailer == null ? null : trailer.get("ID");
        // The first ID element, after PdfObject.deref; null when there is no trailer or ID array,
        // or the array is empty.
        return id instanceof List && !((List<?>) id).isEmpty() ? (byte[]) PdfObject.deref(((List<?>) id).get(0)) : null;
    }
}
