package com.ixleza.pdfdoc.repair;

import com.ixleza.pdfdoc.midlevel.ContentStreamSource;
import com.ixleza.pdfdoc.midlevel.PdfIndirectObject;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfObjectType;
import com.ixleza.pdfdoc.midlevel.PdfStackParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Reads every object definition of a damaged file in order, whatever its cross-reference data says, and writes
 * the objects found (the last definition of each number) to a new file with a cross-reference table and trailer.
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
        double version = new ContentStreamSource(in).approximateVersion();
        TreeMap<Integer, byte[]> objects = new TreeMap<Integer, byte[]>();
        TreeMap<Integer, Integer> generations = new TreeMap<Integer, Integer>();
        PdfIndirectObject root = null;
        in.seek(0);
        while (true) {
            long start = in.getStreamPosition();
            if (!parser.run()) {
                if (in.read() < 0) {
                    break;
                }
                in.seek(in.getStreamPosition() - 1);
                continue;
            }
            PdfObject obj = parser.pop();
            if (obj.getType() != PdfObjectType.OBJECT_DEF) {
                continue;
            }
            PdfIndirectObject def = (PdfIndirectObject) obj;
            byte[] read = new byte[(int) (in.getStreamPosition() - start)];
            in.seek(start);
            in.readFully(read);
            // the definition begins at its "id gen obj"; anything before it in the range is not part of it
            Matcher m = Pattern.compile("(?<![0-9])" + def.getId() + "\\s+" + def.getGeneration() + "\\s+obj")
                    .matcher(new String(read, StandardCharsets.ISO_8859_1));
            int from = m.find() ? m.start() : 0;
            byte[] text = new byte[read.length - from];
            System.arraycopy(read, from, text, 0, text.length);
            objects.put(def.getId(), text);
            generations.put(def.getId(), def.getGeneration());
            if (RepairUtil.isOfType(def, "Catalog")) {
                root = def;
            }
            if (listener != null) {
                listener.filePdfObjectEventOccurred(new RepairEvent(this, def));
            }
        }
        if (invalidRanges != null) {
            invalidRanges.addAll(handler.getInvalidRanges());
        }
        write(out, version < 1 ? "1.4" : Double.toString(version), objects, generations, root);
    }

    private static void write(ImageOutputStream out, String version, TreeMap<Integer, byte[]> objects,
            TreeMap<Integer, Integer> generations, PdfIndirectObject root) throws IOException {
        long base = out.getStreamPosition();
        out.write(("%PDF-" + version + "\n%\u00e2\u00e3\u00cf\u00d3\n").getBytes(StandardCharsets.ISO_8859_1));
        int size = objects.isEmpty() ? 1 : objects.lastKey() + 1;
        long[] offsets = new long[size];
        for (Map.Entry<Integer, byte[]> e : objects.entrySet()) {
            offsets[e.getKey()] = out.getStreamPosition() - base;
            out.write(e.getValue());
            out.write('\n');
        }
        long xref = out.getStreamPosition() - base;
        StringBuilder t = new StringBuilder("xref\n0 ").append(size).append('\n');
        for (int id = 0; id < size; id++) {
            if (objects.containsKey(id)) {
                t.append(String.format("%010d %05d n \n", offsets[id], generations.get(id)));
            } else {
                t.append("0000000000 65535 f \n");
            }
        }
        t.append("trailer\n<< /Size ").append(size);
        if (root != null) {
            t.append(" /Root ").append(root.getId()).append(' ').append(root.getGeneration()).append(" R");
        }
        t.append(" >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(t.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
