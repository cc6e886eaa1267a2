/*
 * Scans a damaged PDF from its first byte with a stack parser, keeps the raw bytes of each object
 * definition the parser completes, and writes them out in object-number order. The RepairHandler
 * set on the parser gathers the unusable byte ranges during that same scan. The caller gets those
 * ranges only after the scan reaches the end of the stream. The listener is told of each
 * definition as soon as it is stored.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.pdfdoc.midlevel.PdfIndirectObject;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfObjectType;
import com.ixleza.pdfdoc.midlevel.PdfStackParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Reads every object definition of a damaged file in order, whatever its cross-reference data says, and writes
 * the objects found (the last definition of each number) to the output.
 */
public class DocumentParser {
    public DocumentParser() {
    }

    /**
     * @param listener       told of each object definition read; may be null
     * @param invalidRanges  receives the byte ranges the repair handler found unusable; may be null
     */
    public void parseDocument(ImageInputStream in, ImageOutputStream out, RepairListener listener,
            Collection<InvalidRange> invalidRanges) throws IOException {
        RepairHandler handler = new RepairHandler();
        PdfStackParser parser = new PdfStackParser(null, in);
        parser.setProcs(handler);
        TreeMap<Integer, byte[]> objects = new TreeMap<Integer, byte[]>();
        // The scan always starts at byte 0, whatever position the stream had before.
        in.seek(0);
        while (true) {
            long start = in.getStreamPosition();
            // A failed run ends the scan only at the end of the stream; otherwise the probe byte
            // is put back and the parser tries again from where it stopped.
            if (!parser.run()) {
                if (in.read() < 0) {
                    break;
                }
                in.seek(in.getStreamPosition() - 1);
                continue;
            }
            PdfObject obj = parser.pop();
            // Values outside a definition are popped and dropped.
            if (obj.getType() != PdfObjectType.OBJECT_DEF) {
                continue;
            }
            PdfIndirectObject def = (PdfIndirectObject) obj;
            // The range from the run's start to where the parser stopped, which may include bytes
            // before the definition.
            byte[] read = new byte[(int) (in.getStreamPosition() - start)];
            in.seek(start);
            in.readFully(read);
            // the definition begins at its "id gen obj"; anything before it in the range is not part of it
            Matcher m = Pattern.compile("(?<![0-9])" + def.getId() + "\\s+" + def.getGeneration() + "\\s+obj")
                    .matcher(new String(read, StandardCharsets.ISO_8859_1));
            // The look-behind keeps object 12 from matching inside "112 0 obj"; with no match the
            // whole range is kept.
            int from = m.find() ? m.start() : 0;
            byte[] text = new byte[read.length - from];
            System.arraycopy(read, from, text, 0, text.length);
            // Keyed by number only, so a later definition of the same number replaces an earlier
            // one, whatever its generation.
            objects.put(def.getId(), text);
            if (listener != null) {
                listener.filePdfObjectEventOccurred(new RepairEvent(this, def));
            }
        }
        if (invalidRanges != null) {
            invalidRanges.addAll(handler.getInvalidRanges());
        }
        write(out, objects);
    }

    /**
     * The recovered definitions in number order. The header, cross-reference table and trailer of a PDF file are the
     * writer's texts, hidden in PdfDocumentWriter: they are not written here.
     */
    private static void write(ImageOutputStream out, TreeMap<Integer, byte[]> objects) throws IOException {
        // TreeMap iterates in ascending number; the newline keeps one definition from running into
        // the next.
        for (byte[] definition : objects.values()) {
            out.write(definition);
            out.write('\n');
        }
    }
}
