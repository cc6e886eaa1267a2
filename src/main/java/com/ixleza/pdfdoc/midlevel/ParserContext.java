/*
 * Registers handlers for PDF object syntax in a static name table that the stack parser reads
 * through getProcs. Each handler pops its operands and pushes what it builds, so 12 0 obj, a value
 * and endobj leave one definition that holds the value. The stream handler marks the dictionary on
 * the stack as a stream, finds where its data starts and how long it is, and leaves the input
 * after endstream.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfParseException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.imageio.stream.ImageInputStream;

/**
 * The operators of PDF object syntax: object definitions, references, dictionaries, arrays, streams and null.
 */
public final class ParserContext {
    private static final HashMap<String, PdfObject> procs = new HashMap<>();
    /**
     * Lookups go straight to the table and give null for a name that has no handler.
     */
    private static final ObjectResolver resolver = procs::get;

    private ParserContext() {
    }

    public static ObjectResolver getProcs() {
        return resolver;
    }

    private static void put(String name, boolean terminal, Consumer<PdfStackParser> body) {
        procs.put(name, new PdfProcedure(body, terminal));
    }

    private static int popInt(PdfStackParser p) {
        return ((PdfNumber) p.popAs(PdfObjectType.NUMBER)).getIValue();
    }

    static {
        procs.put("null", new PdfNull());
        put("obj", false, p -> {
            // The generation is on top of the stack, so it is popped before the id; 12 0 obj
            // pushes a definition with id 12 and generation 0.
            int gen = popInt(p);
            p.push(new PdfIndirectObject(popInt(p), gen));
        });
        put("R", false, p -> {
            int gen = popInt(p);
            PdfIndirectObject ref = new PdfIndirectObject(popInt(p), gen);
            // Unlike a definition, a reference records the parser's document, so the reader of its
            // file can be found from it later.
            ref.setSource(p.getDocument());
            p.push(ref);
        });
        // The only handler registered as terminal; it pops the value, then the definition under
        // it, and pushes the definition back with the value attached.
        put("endobj", true, p -> {
            PdfObject value = p.pop();
            PdfIndirectObject def = (PdfIndirectObject) p.popAs(PdfObjectType.OBJECT_DEF);
            def.setObject(value);
            p.push(def);
        });
        put("<<", false, p -> p.push(new PdfMark(MarkType.DICTIONARY)));
        put(">>", false, p -> {
            PdfObject[] items = p.popThroughMark(MarkType.DICTIONARY);
            // Entries come in key and value pairs, so an odd count means a key without a value; if
            // a key repeats, the later value is kept.
            if ((items.length & 1) != 0) {
                throw new PdfParseException("Dictionary with an odd number of entries");
            }
            PdfDictionary dict = new PdfDictionary();
            for (int i = 0; i < items.length; i += 2) {
                if (items[i].getType() != PdfObjectType.NAME) {
                    throw new PdfParseException("Dictionary key is not a name: " + items[i]);
                }
                dict.put((PdfName) items[i], items[i + 1]);
            }
            p.push(dict);
        });
        put("[", false, p -> p.push(new PdfMark(MarkType.ARRAY)));
        put("]", false, p -> p.push(new PdfArray(p.popThroughMark(MarkType.ARRAY))));
        put("stream", false, p -> {
            // A Consumer cannot throw checked exceptions, so an IOException leaves wrapped in
            // UncheckedIOException.
            try {
                streamBegin(p);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /**
     * Marks the dictionary on the stack as a stream, finds its data and moves past "endstream".
     */
    private static void streamBegin(PdfStackParser p) throws IOException {
        // Peeks rather than pops, so the dictionary stays on the stack and is only marked as a
        // stream.
        PdfObject top = p.index(0);
        if (top.getType() != PdfObjectType.DICTIONARY) {
            throw new PdfParseException("stream without a dictionary");
        }
        PdfDictionary dict = (PdfDictionary) top;
        ContentStreamSource scanner = p.getScanner();
        ImageInputStream s = scanner.getStream();
        int c = s.read();
        // Skips the line end after the keyword: CR LF or LF alone is consumed, while any other
        // byte, including one after a lone CR, is stepped back over so it belongs to the data.
        if (c == '\r') {
            c = s.read();
        }
        if (c != '\n' && c >= 0) {
            s.seek(s.getStreamPosition() - 1);
        }
        long start = s.getStreamPosition();
        long length = -1;
        PdfObject len = dict.get("Length");
        if (len instanceof PdfIndirectObject && p.getDocument() != null) {
            // Resolving an indirect length may move the shared input, so the position is set back
            // to the data start.
            len = p.getDocument().dereferenceFileObjectIfNeeded(len);
            s.seek(start);
        }
        if (len instanceof PdfNumber) {
            length = ((PdfNumber) len).getIValue();
            s.seek(start + length);
            PdfToken end = scanner.getToken();
            // A length is kept only if endstream follows it; otherwise the data end is found by
            // scanning.
            if (end == null || !end.getText().equals("endstream")) {
                length = -1;
            }
        }
        if (length < 0) {
            length = findStreamEnd(s, start);
        }
        dict.setIsStream(true);
        dict.setStreamStart(start);
        dict.setStreamLength(length);
        dict.setStreamSource(s);
    }

    /**
     * Scans from the data start for "endstream"; gives the data length (without the line end before it) and
     * leaves the stream after the keyword.
     */
    private static long findStreamEnd(ImageInputStream s, long start) throws IOException {
        s.seek(start);
        byte[] key = "endstream".getBytes(StandardCharsets.ISO_8859_1);
        int matched = 0;
        for (int c = s.read(); c >= 0; c = s.read()) {
            // On a mismatch, matching restarts at one if the byte is an e and at zero otherwise.
            matched = c == key[matched] ? matched + 1 : (c == key[0] ? 1 : 0);
            if (matched == key.length) {
                long end = s.getStreamPosition();
                // Trace: with start 0, the data abc CR LF followed by endstream ends at position
                // 14, so the length is 14 minus 9, which is 5; dropping the LF and then the CR
                // gives 3.
                long length = end - key.length - start;
                s.seek(start + length - 1);
                if (length > 0 && s.read() == '\n') {
                    length--;
                    s.seek(start + length - 1);
                }
                if (length > 0 && s.read() == '\r') {
                    length--;
                }
                s.seek(end);
                return length;
            }
        }
        throw new PdfParseException("endstream not found after " + start);
    }

    /**
     * The length of the stream data from start up to "endstream" (isTerminal set), or up to the end of the source
     * if there is none (isTerminal left as it is).
     */
    public static long findStreamLength(ContentStreamSource scanner, long start, long length, AtomicReference<Boolean> isTerminal)
            throws IOException {
        ImageInputStream s = scanner.getStream();
        try {
            long found = findStreamEnd(s, start);
            isTerminal.set(true);
            return found;
        } catch (PdfParseException e) {
            // Reached only when no endstream was found after the scan read to the end, so this is
            // the length of the rest of the input.
            return s.getStreamPosition() - start;
        }
    }
}
