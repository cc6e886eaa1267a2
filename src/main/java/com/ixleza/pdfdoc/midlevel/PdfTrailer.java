package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;

/**
 * The trailer of a cross-reference section.
 */
public class PdfTrailer extends DelayableObject {
    private int size;
    private long prev;
    private Document root;
    private DocumentInfo info;
    private byte[][] id;
    PdfDictionary source;
    PdfIndirectObject rootRef;

    /**
     * The trailer read from a trailer or cross-reference stream dictionary; references stay unresolved.
     */
    public static PdfTrailer createFrom(PdfDictionary dict, boolean isFirst) {
        PdfTrailer t = (PdfTrailer) fromFilePdfDict(null, dict, PdfTrailer.class, null);
        t.source = dict;
        return t;
    }

    @Override
    protected void initializeProperty(DocumentReader reader, String name, PropertyAccessor property, ObjectWriteOptions options,
            PdfObject value, boolean isDirect, PdfDictionary dict, ObjectReference ref) {
        if (name.equals("Root") && value instanceof PdfIndirectObject) {
            rootRef = (PdfIndirectObject) value;
        } else {
            super.initializeProperty(reader, name, property, options, value, isDirect, dict, ref);
        }
    }

    @PdfProperty
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @PdfProperty(flags = 4)
    public long getPrev() {
        return prev;
    }

    public void setPrev(long prev) {
        this.prev = prev;
    }

    @PdfProperty(flags = 1)
    public Document getRoot() {
        return root;
    }

    public void setRoot(Document root) {
        this.root = root;
    }

    @PdfProperty(flags = 5)
    public DocumentInfo getInfo() {
        return info;
    }

    public void setInfo(DocumentInfo info) {
        this.info = info;
    }

    @PdfProperty(flags = 4)
    public byte[][] getID() {
        return id;
    }

    public void setID(byte[][] id) {
        this.id = id;
    }
}
