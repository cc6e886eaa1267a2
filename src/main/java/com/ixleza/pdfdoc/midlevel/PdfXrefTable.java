/*
 * Maps object numbers to entries for one cross-reference section, with older sections chained
 * behind it through next. Lookups and numbering consult the whole chain, while runs and toStream
 * write only this section's own entries as a classic xref table. The first add to an empty section
 * gives object 0, and later ones give numbers above anything in the chain.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.stream.ImageInputStream;

/**
 * One cross-reference section: object number to entry. Sections of earlier updates are chained through next.
 */
public class PdfXrefTable {
    /**
     * A TreeMap keeps the numbers ascending, which runs relies on; there is one entry per number,
     * and add(ref) replaces any earlier one.
     */
    private final TreeMap<Integer, ObjectReference> entries = new TreeMap<>();
    private PdfXrefTable next;
    private boolean fromXrefStream;
    private long originalStreamOffset;

    public PdfXrefTable() {
    }

    /**
     * A classic cross-reference section at the offset. Only a match of a hidden keyword of PdfFileParser leads here
     * (PdfFileParser.java:146), so its entries are not read: the plainest form.
     */
    public PdfXrefTable(long offset, ImageInputStream stream) {
        originalStreamOffset = offset;
    }

    /**
     * The entry of the object in this section, or else in the earlier ones.
     */
    public ObjectReference get(int id, int generation) {
        ObjectReference ref = entries.get(id);
        // A free entry matches any generation, so a deleted object hides its older versions in
        // earlier sections.
        if (ref != null && (ref.getGeneration() == generation || ref.getIsFree())) {
            return ref;
        }
        return next == null ? null : next.get(id, generation);
    }

    /**
     * A new entry: first the head of the free list (object 0), then the next unused object number.
     */
    public ObjectReference add() {
        // getCount spans the chain, so a new number never clashes with an earlier section: with 0
        // to 2 here and 7 the highest earlier, getCount is max(3, 8) = 8.
        ObjectReference ref = entries.isEmpty() ? new ObjectReference(0, 0, 65535) : new ObjectReference(getCount(), 0, 0);
        // Only object 0 is marked free; every later entry made here is in use.
        ref.setIsFree(ref.getID() == 0);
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

    public PdfXrefTable getNext() {
        return next;
    }

    public void setNext(PdfXrefTable next) {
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

    /**
     * The entries in runs of consecutive object numbers.
     */
    List<List<ObjectReference>> runs() {
        List<List<ObjectReference>> runs = new ArrayList<>();
        List<ObjectReference> run = null;
        for (ObjectReference ref : entries.values()) {
            // A new run starts at the first entry or after a gap; e.g. 0, 1, 2, 5, 6 give runs [0,
            // 1, 2] and [5, 6].
            if (run == null || run.get(run.size() - 1).getID() + 1 != ref.getID()) {
                runs.add(run = new ArrayList<>());
            }
            run.add(ref);
        }
        return runs;
    }

    /**
     * Writes this section as an "xref" table and keeps its offset as the writer's xref offset.
     */
    public void toStream(ObjectReference ref, PdfDocumentWriter w) throws IOException {
        PdfIndentingWriter out = w.getWriter();
        // The position is taken before the keyword, so it points at xref itself.
        w.setXrefOffset(out.getBaseStream().getStreamPosition());
        out.print("xref");
        out.println();
        for (List<ObjectReference> run : runs()) {
            // Each run gets a header of its first number and its size, e.g. 5 2 for the run [5,
            // 6].
            out.print(run.get(0).getID());
            out.print(' ');
            out.print(run.size());
            out.println();
            for (ObjectReference e : run) {
                // Free entries are printed with offset 0 whatever offset they hold.
                out.print(e.getIsFree() ? 0L : e.getOffset());
                out.print(' ');
                out.print(e.getGeneration());
                out.print(e.getIsFree() ? " f" : " n");
                out.println();
            }
        }
    }
}
