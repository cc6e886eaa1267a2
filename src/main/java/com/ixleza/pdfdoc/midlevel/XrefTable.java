/*
 * Reads objects out of an object stream. The decoded data starts with N pairs of object id and
 * offset, with offsets counted from First. getObjectById scans these pairs with readInt, cuts out
 * the bytes between the wanted offset and the next one, surrounds them with the id and fixed text,
 * and parses the result as an object definition. The decoded stream is built once and kept across
 * lookups, then dropped after N distinct ids have been looked up. getObjectIds decodes its own
 * copy.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashSet;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class XrefTable extends EmbeddedStream {
    
    /*
     * The number of entries in the table/stream.
     */
    int objectCount;
    /*
     * The offset of the first object's data in the decoded stream; the offsets of the entries are relative to it.
     */
    int first;

    /*
     * The object stream that this one extends.
     */
    XrefTable extendedStream;

    /**
     * Built lazily by getDecodedStream and shared by all lookups. Its position must be 0 when a
     * lookup starts, which the finally block in getObjectById restores.
     */
    private ImageInputStream decodedStream;
    // Keep track of the resolution calls so if they are all resolved, the decoded stream is dropped.
    private HashSet<Integer> resolvedIds = new HashSet<Integer>();

    @PdfProperty
    public final int getN() {
        return objectCount;
    }

    public final void setN(int value) {
        this.objectCount = value;
    }

    @PdfProperty
    public int getFirst() {
        return first;
    }

    public final void setFirst(int value) {
        this.first = value;
    }

    @PdfProperty(flags=4)
    public final XrefTable getExtends() {
        return extendedStream;
    }

    public final void setExtends(XrefTable value) {
        extendedStream = value;
    }

    /**
     * read returns -1 at end of stream, which is turned into an IOException here.
     */
    private static void checkNotEof(int val) throws IOException {
        if (val < 0) {
            throw new IOException(strings[2]);
        }
    }

    /// <summary>
    /// Read an integer from a stream
    /// </summary>
    /// <param name="s">Stream to read the integer from</param>
    /// <param name="allowWhitespace">Set to true to allow a character other than a digit or whitespace to end the integer</param>
    /// <returns>The integer measured out from the stream</returns>
    /// <exception cref="System.IO.IOException">IO error.</exception>
    private int readInt(ImageInputStream s, boolean allowWhitespace) throws IOException {
        // The byte that ends the number is consumed, and end of stream straight after a digit
        // throws, so every number needs one byte after it; for example, " 12 " gives 12.
        int ret = 0;

        int val = s.read();
        checkNotEof(val);
        // first eat as much whitespace as possible
        while (Character.isWhitespace((char)val)) {
            val = s.read();
            checkNotEof(val);
        }

        while (!Character.isWhitespace((char)val)) {
            if ((val >= '0') && (val <= '9')) {
                ret = ret * 10 + (val - '0');
                val = s.read();
                checkNotEof(val);
            } else {
                if (!allowWhitespace) {
                    throw new PdfException(strings[1] + (char)val);
                }
                break;
            }
        }
        return ret;
    }

    private ImageInputStream getDecodedStream() {
        // Decoding happens only on first use, or after clearDecodedStream has dropped the previous
        // copy.
        if (decodedStream==null) {
            decodedStream = buildDecodableStream().toImageInputStream();
        }
        return decodedStream;
    }

    private void markResolved(int objId) {
        resolvedIds.add(objId);
    }

    private boolean allResolved() {
        // Counts distinct ids, so repeated lookups of one id count only once.
        return resolvedIds.size() == getN();
    }

    private void clearDecodedStream() {
        decodedStream = null;
    }

    public PdfObject getObjectById(int id, DocumentReader reader) throws IOException {
        if (getStream() == null) {
            throw new PdfException(strings[9]);
        }
        ImageInputStream s = getDecodedStream();
        try {
            long realOffset = -1;
            long nextOffset = -1;
            // read the first part
            for (int i=0;i<getN();i++) {
                // Pairs are read in order until the wanted id is found, plus one more pair whose
                // offset marks the end of that object's data.
                long objId = readInt(s, false);
                // The last offset may be followed directly by a non-digit, so that one integer is
                // allowed to end without whitespace.
                long objOffset = readInt(s, i==getN()-1);
                if (realOffset == -1) {
                    if (objId==id) realOffset = objOffset;
                } else {
                    nextOffset = objOffset;
                    break;
                }
            }

            // An id not in this stream gives null, yet it still counts as resolved in the finally
            // block.
            if (realOffset == -1) return null;

            // length() is -1 when the stream's length is unknown, which skips the checks made
            // against available.
            long available = s.length();
            // The last object runs to the end of the decoded data.
            if (nextOffset == -1) nextOffset = available;
            long span = nextOffset - realOffset;
            // Example: pairs 5 0 7 20 with First 30 give id 5 a span of 20 bytes, read from
            // position 30; a negative or oversized span throws.
            if (span < 0 || span > Integer.MAX_VALUE - 64
                    || (available >= 0 && (span > available || getFirst() + realOffset > available))) {
                throw new PdfException("Invalid object offset in object stream: " + id);
            }
            // length of the object's data
            int len = (int)span;
            byte[] prefix = Integer.toString(id).getBytes(Charset.forName(strings[6]));
            byte[] objectBytes = new byte[len + prefix.length + 14];
            System.arraycopy(prefix, 0, objectBytes, 0, prefix.length);
            int curoffset = prefix.length;
            prefix = strings[4].getBytes(Charset.forName(strings[8]));
            System.arraycopy(prefix, 0, objectBytes, curoffset, prefix.length);
            curoffset += 7;

            s.seek(getFirst() + realOffset);
            int justRead = s.read(objectBytes, curoffset, len);
            curoffset += justRead;
            prefix = strings[7].getBytes(Charset.forName(strings[3]));
            System.arraycopy(prefix, 0, objectBytes, curoffset, prefix.length);
            ByteArrayImageInputStream objectInput = new ByteArrayImageInputStream(objectBytes);
            objectInput.seek(0);
            PdfStackParser parser = new PdfStackParser(reader, objectInput);
            parser.run();
            PdfObject retval = parser.pop();
            // Anything the parser yields other than an object definition throws a PdfException.
            if (retval.getType() != PdfObjectType.OBJECT_DEF) {
                throw new PdfException(strings[5]+retval);
            }
            return retval;
        } finally {
            // Rewinding lets the next lookup read the header pairs from the start again.
            s.seek(0);
            markResolved(id);
            // Once N distinct ids have been looked up, the decoded copy is released, and a later
            // call would rebuild it.
            if (allResolved()) {
                clearDecodedStream();
            }
        }
    }

    /// <summary>
    /// Return the object identifiers that this object stream holds
    /// </summary>
    /// <returns>An array of the ids.</returns>
    /// <exception cref="System.IO.IOException">IO error.</exception>
    public int[] getObjectIds() throws IOException {
        if (getStream() == null) {
            throw new PdfException(strings[0]);
        }
        // Uses a fresh decode rather than the shared stream, so the cached position and the
        // resolved count are left untouched.
        ImageInputStream s = buildDecodableStream().toImageInputStream();
        int[] ret = new int[getN()];
        for (int i=0;i<ret.length;i++) {
            ret[i] = readInt(s, false);
            // The offsets are read and discarded; the last one may end on a non-digit.
            readInt(s, i==getN()-1);
        }
        return ret;
    }

    private final static String[] strings = decodeStrings("", "", "", "", "", "", "", "", "", "");

    // the strings are stored XOR-masked with a mask that cycles every five characters
    private static String[] decodeStrings(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (chars[position] ^ mask(position));
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    private static int mask(int position) {
        switch (position % 5) {
            case 0:
                return 77;
            case 1:
                return 83;
            case 2:
                return 30;
            case 3:
                return 53;
            default:
                return 117;
        }
    }

    }
