/*
 * Represents both an object definition and a reference, told apart by whether an object has been
 * attached; the parser attaches the object on endobj and sets the source on R.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * An indirect object: its definition ("id gen obj ... endobj", holding the object) or a reference to it ("id gen R").
 */
public class PdfIndirectObject extends PdfObject {
    private final int id;
    private final int generation;
    private PdfObject object;
    private DocumentReader source;

    public PdfIndirectObject(int id, int generation) {
        this.id = id;
        this.generation = generation;
    }

    public int getId() {
        return id;
    }

    public int getGeneration() {
        return generation;
    }

    public void setObject(PdfObject object) {
        this.object = object;
    }

    /**
     * The defined object; for a reference, the object the reader loads for it (null without a reader).
     */
    public PdfObject getObject(DocumentReader reader) {
        // The reader is consulted only while no object is attached, so a definition returns its
        // own object.
        if (object == null && reader != null) {
            return (PdfObject) reader.getObject(id, generation, PdfObject.class);
        }
        return object;
    }

    /**
     * The reader of the file a reference was read from, or null.
     */
    public DocumentReader getSource() {
        return source;
    }

    public void setSource(DocumentReader source) {
        this.source = source;
    }

    @Override
    public PdfObjectType getType() {
        // Reported as OBJECT_DEF for definitions and references alike.
        return PdfObjectType.OBJECT_DEF;
    }

    @Override
    public String toString() {
        // Id 12 and generation 0 with no object print as 12 0 R; with an object attached, they
        // print as 12 0 obj followed by the object.
        return id + " " + generation + (object == null ? " R" : " obj " + object);
    }
}
