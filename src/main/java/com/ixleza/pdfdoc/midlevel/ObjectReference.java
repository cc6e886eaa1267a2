/*
 * A mutable cross-reference entry. Its identity, number and generation, is fixed. Its placement
 * and loaded object are set as the file is read or written. An entry is placed in one of three
 * ways: as free, at a byte offset, or inside an object stream.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * An entry of a cross-reference table: object number, generation, where the object is, and the object once loaded.
 */
public class ObjectReference {
    private final int id;
    private final int generation;
    /**
     * Negative while the object has no byte position; isUnwritten depends on this.
     */
    private long offset;
    private int streamID = -1;
    private boolean isFree;
    private PdfObject obj;

    public ObjectReference(int id, long offset, int generation) {
        this.id = id;
        this.offset = offset;
        this.generation = generation;
    }

    public int getID() {
        return id;
    }

    public int getGeneration() {
        return generation;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * The object number of the object stream holding this object, or -1.
     */
    public int getStreamID() {
        return streamID;
    }

    public void setStreamID(int streamID) {
        this.streamID = streamID;
    }

    public boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public PdfObject getObj() {
        return obj;
    }

    public void setObj(PdfObject obj) {
        this.obj = obj;
    }

    /**
     * True while the object has no place in the output yet.
     */
    public boolean isUnwritten() {
        // Example: not free, offset -1 and streamID -1 give true; setting either place, or marking
        // it free, gives false.
        return !isFree && offset < 0 && streamID == -1;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only number and generation, so changing offset, stream or object
        // never changes an entry's hash; for example, 12 0 hashes to 372.
        return o instanceof ObjectReference && ((ObjectReference) o).id == id && ((ObjectReference) o).generation == generation;
    }

    @Override
    public int hashCode() {
        return id * 31 + generation;
    }

    @Override
    public String toString() {
        return id + " " + generation + " R";
    }
}
