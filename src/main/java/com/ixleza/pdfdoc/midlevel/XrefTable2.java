package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfParseException;

import java.io.IOException;
import java.util.TreeMap;

import javax.imageio.stream.ImageInputStream;

/**
 * One cross-reference section: object number to entry. Sections of earlier updates are chained through next.
 */
public class XrefTable2 {
    private final TreeMap<Integer, ObjectReference> entries = new TreeMap<>();
    private XrefTable2 next;
    private boolean fromXrefStream;
    private long originalStreamOffset;

    public XrefTable2() {
    }

    /**
     * Reads a classic "xref" section at the offset; leaves the stream after its "trailer" keyword.
     */
    public XrefTable2(long offset, ImageInputStream stream) throws IOException {
        ContentStreamSource lexer = new ContentStreamSource(stream);
        lexer.seekTo(offset);
        if (!"xref".equals(text(lexer))) {
            throw new PdfParseException("No xref section at " + offset);
        }
        for (String t = text(lexer); !t.equals("trailer"); t = text(lexer)) {
            int first = Integer.parseInt(t);
            int count = Integer.parseInt(text(lexer));
            for (int i = 0; i < count; i++) {
                long entryOffset = Long.parseLong(text(lexer));
                ObjectReference ref = new ObjectReference(first + i, entryOffset, Integer.parseInt(text(lexer)));
                ref.setIsFree(text(lexer).equals("f"));
                entries.put(first + i, ref);
            }
        }
    }

    private static String text(ContentStreamSource lexer) throws IOException {
        PdfToken t = lexer.getToken();
        if (t == null) {
            throw new PdfParseException("Unexpected end of xref section");
        }
        return t.getText();
    }

    /**
     * The entry of the object in this section, or else in the earlier ones.
     */
    public ObjectReference get(int id, int generation) {
        ObjectReference ref = entries.get(id);
        if (ref != null && (ref.getGeneration() == generation || ref.getIsFree())) {
            return ref;
        }
        return next == null ? null : next.get(id, generation);
    }

    /**
     * A new entry for the next free object number.
     */
    public ObjectReference add() {
        ObjectReference ref = new ObjectReference(getCount(), 0, entries.isEmpty() && next == null ? 65535 : 0);
        if (ref.getID() == 0) {
            ref.setIsFree(true);
        }
        entries.put(ref.getID(), ref);
        return ref;
    }

    public void add(ObjectReference ref) {
        entries.put(ref.getID(), ref);
    }

    public java.util.Collection<ObjectReference> getEntries() {
        return entries.values();
    }

    /**
     * One more than the highest object number in this section and the earlier ones.
     */
    public int getCount() {
        int count = entries.isEmpty() ? 0 : entries.lastKey() + 1;
        return next == null ? count : Math.max(count, next.getCount());
    }

    public XrefTable2 getNext() {
        return next;
    }

    public void setNext(XrefTable2 next) {
        this.next = next;
    }

    public boolean fromXrefStream() {
        return fromXrefStream;
    }

    public void setFromXrefStream(boolean fromXrefStream) {
        this.fromXrefStream = fromXrefStream;
    }

    public void removeRootLink() {
        entries.remove(0);
    }

    public long getOriginalStreamOffset() {
        return originalStreamOffset;
    }

    public void setOriginalStreamOffset(long originalStreamOffset) {
        this.originalStreamOffset = originalStreamOffset;
    }
}
