/*
 * Reads one object's bytes from the source's current position. It reads either an exact length or,
 * when no length is known, block by block until the object's endobj. Data inside a stream is
 * passed over so a stray "endobj" within it is not taken as the end.
 */
package org.jpedal.io.types;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.jpedal.io.PdfObjectReader;
import org.jpedal.io.RandomAccessSource;
import org.jpedal.objects.raw.PdfObject;

/**
 * reads the raw bytes of an object from the current position of the source
 */
public class RawObjectReader {

    /** object end tag */
    public static final byte[] END_OBJ_TAG = {'e', 'n', 'd', 'o', 'b', 'j'};

    /** stream start tag */
    public static final byte[] STREAM_TAG = {'s', 't', 'r', 'e', 'a', 'm'};

    /** set when the data read began at the end of the previous object */
    public boolean startsAtPreviousEnd;

    private final RandomAccessSource source;
    private final long fileLength;
    private int renderMode;

    public RawObjectReader(final RandomAccessSource source, final long fileLength, final PdfObjectReader reader) {
        this.source = source;
        this.fileLength = fileLength;
    }

    public void setRenderMode(final int renderMode) {
        this.renderMode = renderMode;
    }

    /**
     * read the object: length bytes if length is above 0, else up to its endobj (past any stream)
     */
    public byte[] read(final int length, final PdfObject pdfObject) {
        try {
            // A known length is capped at the bytes left in the file, so reading near the end
            // returns a shorter array.
            if (length > 0) {
                final long left = fileLength - source.getFilePointer();
                final byte[] block = new byte[(int) Math.max(0, Math.min(length, left))];
                source.read(block);
                return block;
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] block = new byte[4096];
            boolean inStream = false;
            int count;
            while ((count = source.read(block)) > 0) {
                out.write(block, 0, count);
                final byte[] all = out.toByteArray();
                // ISO-8859-1 maps each byte to one char, so index positions in the text are byte
                // positions in all.
                final String text = new String(all, "ISO-8859-1");
                if (!inStream) {
                    final int streamStart = text.indexOf("stream");
                    final int end = text.indexOf("endobj");
                    // Before any stream, the first endobj ends the object; the 6 added keeps the
                    // "endobj" tag itself.
                    if (end != -1 && (streamStart == -1 || end < streamStart)) {
                        return java.util.Arrays.copyOf(all, end + 6);
                    }
                    inStream = streamStart != -1;
                }
                if (inStream) {
                    final int endStream = text.indexOf("endstream");
                    // Inside a stream, only an endobj after endstream counts; the whole buffer is
                    // searched again after each new 4096-byte block.
                    final int end = endStream == -1 ? -1 : text.indexOf("endobj", endStream);
                    if (end != -1) {
                        return java.util.Arrays.copyOf(all, end + 6);
                    }
                }
            }
            // With no endobj found, everything up to the end of the source is returned.
            return out.toByteArray();
        } catch (final IOException e) {
            return new byte[0];
        }
    }
}
