/*
 * Reads and writes cross-reference streams. The reading createFrom decodes the data through
 * StreamDecoder and turns each fixed-width record into an ObjectReference in a new table, taking
 * the trailer from the same dictionary. The writing createFrom wraps a writer's table and trailer.
 * toStream then writes the records from entryData, and its /Index runs follow the same
 * table.runs() order.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

/**
 * A cross-reference stream: its entries (W and Index, Flate with predictors) and its dictionary as the trailer.
 */
public class XrefStream implements StreamSerializable {
    private PdfXrefTable table;
    private PdfTrailer trailer;
    private PdfDocumentWriter writer;

    public PdfXrefTable getMLPdfXrefTable() {
        return table;
    }

    public PdfTrailer getMLPdfTrailer() {
        return trailer;
    }

    private static int intAt(PdfArray a, int i) {
        return ((PdfNumber) a.get(i)).getIValue();
    }

    public static XrefStream createFrom(PdfDictionary dict, ImageInputStream stream, boolean isFirst) throws IOException {
        if (!dict.getIsStream()) {
            throw new PdfParseException("Cross-reference object is not a stream");
        }
        byte[] data = StreamDecoder.decode(dict.readStreamData(), dict.get("Filter"), dict.get("DecodeParms"));
        PdfArray w = (PdfArray) dict.get("W");
        int size = ((PdfNumber) dict.get("Size")).getIValue();
        // Without an Index array, the records cover objects 0 to Size - 1 as one run.
        PdfArray index = dict.get("Index") instanceof PdfArray ? (PdfArray) dict.get("Index")
                : new PdfArray(new PdfNumber(0), new PdfNumber(size));
        // Only the first three W widths are used, and a width of 0 leaves that field at 0.
        int[] widths = {intAt(w, 0), intAt(w, 1), intAt(w, 2)};
        XrefStream xs = new XrefStream();
        xs.table = new PdfXrefTable();
        xs.table.setFromXrefStream(true);
        int pos = 0;
        for (int s = 0; s + 1 < index.length(); s += 2) {
            int first = intAt(index, s);
            for (int i = 0; i < intAt(index, s + 1) && pos < data.length; i++) {
                long[] f = new long[3];
                for (int k = 0; k < 3; k++) {
                    for (int b = 0; b < widths[k]; b++) {
                        // Fields are big-endian: with W [1 2 1], the bytes 01 00 0F 00 give type
                        // 1, offset 15 and generation 0.
                        f[k] = f[k] << 8 | data[pos++] & 0xff;
                    }
                }
                // With no type field, every record is type 1, an in-use object.
                long type = widths[0] == 0 ? 1 : f[0];
                ObjectReference ref;
                // Type 2 is an object inside an object stream: field two is that stream's number,
                // and field three is the index within it.
                if (type == 2) {
                    ref = new ObjectReference(first + i, f[2], 0);
                    ref.setStreamID((int) f[1]);
                } else {
                    // Every other type is read as an offset and a generation, and counts as free
                    // only when the type is 0.
                    ref = new ObjectReference(first + i, f[1], (int) f[2]);
                    ref.setIsFree(type == 0);
                }
                xs.table.add(ref);
            }
        }
        xs.trailer = PdfTrailer.createFrom(dict, isFirst);
        return xs;
    }

    /**
     * The cross-reference stream a writer appends for its table, with the trailer's entries.
     */
    public static XrefStream createFrom(PdfDocumentWriter writer, PdfTrailer trailer) {
        XrefStream xs = new XrefStream();
        xs.writer = writer;
        xs.table = writer.getXrefTable();
        xs.trailer = trailer;
        return xs;
    }

    /**
     * The entries of the table: type, offset (4 bytes), generation (2 bytes).
     */
    byte[] entryData() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (List<ObjectReference> run : table.runs()) {
            for (ObjectReference e : run) {
                // Free entries are written as type 0 with offset 0; all others as type 1 with
                // their file offset.
                long offset = e.getIsFree() ? 0 : e.getOffset();
                data.write(e.getIsFree() ? 0 : 1);
                // The offset is written big-endian in four bytes, and only its low 32 bits are
                // kept; for example, 1234 gives 00 00 04 D2.
                for (int shift = 24; shift >= 0; shift -= 8) {
                    data.write((int) (offset >> shift));
                }
                data.write(e.getGeneration() >> 8);
                data.write(e.getGeneration());
            }
        }
        return data.toByteArray();
    }

    /**
     * Writes the stream object at the current position, which becomes the writer's xref offset.
     */
    @Override
    public void toStream(ObjectReference ref, PdfDocumentWriter w) {
        try {
            ObjectReference own = w.getReference(this);
            PdfIndentingWriter out = w.getWriter();
            // The offset is taken before the object header is written, so it points at the start
            // of the object definition.
            w.setXrefOffset(out.getBaseStream().getStreamPosition());
            ObjectSerializer.writeReferenceDefinitionBegin(this, own, w);
            byte[] data = entryData();
            trailer.setSize(table.getCount());
            out.print("<< /Type /XRef /W [1 4 2] /Index [");
            // Each run gives its first ID and its length, in the same order in which entryData
            // wrote the records.
            for (List<ObjectReference> run : table.runs()) {
                out.print(run.get(0).getID());
                out.print(' ');
                out.print(run.size());
                out.print(' ');
            }
            out.print("] /Length ");
            out.print(data.length);
            out.print(' ');
            // Trailer entries are written with encryption suspended, since cross-reference streams
            // are not encrypted; the finally block resumes it even on failure.
            w.suspendEncryption();
            try {
                trailer.writeProperties(own, w);
                for (java.util.Map.Entry<String, Object> e : trailer.getExtraEntries().entrySet()) {
                    // Type, W and Index were already written above, so they are skipped here;
                    // XRefStm is skipped as well.
                    if (!List.of("Type", "W", "Index", "XRefStm").contains(e.getKey())) {
                        ObjectSerializer.writeName(e.getKey(), own, w);
                        ObjectSerializer.writeObject(e.getValue(), own, w, new ObjectWriteOptions());
                    }
                }
            } finally {
                w.resumeEncryption();
            }
            out.print(">>");
            out.println();
            out.print("stream\n");
            // The record bytes go straight to the base stream, bypassing the indenting writer;
            // their count is the /Length written above.
            out.getBaseStream().write(data);
            out.print("\nendstream");
            ObjectSerializer.writeReferenceDefinitionEnd(this, own, w);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
