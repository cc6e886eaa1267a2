/*
 * Holds a trailer's entries for both reading and writing: createFrom fills one from a parsed
 * dictionary and keeps that dictionary, and an indirect Root stays a reference in rootRef rather
 * than being made a Document. generateAndAssignDocumentID refreshes the ID, and toStream writes
 * everything with the writer's encryption paused.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The trailer of a cross-reference section.
 */
public class PdfTrailer extends DelayableObject {
    private int size;
    private long prev;
    private Document root;
    private DocumentInfo info;
    private byte[][] id;
    private EncryptionSettings encrypt;
    /**
     * Package-visible, so other classes of this package can reach the parsed dictionary and the
     * unresolved Root reference.
     */
    PdfDictionary source;
    PdfIndirectObject rootRef;

    /**
     * The trailer read from a trailer or cross-reference stream dictionary; references stay unresolved.
     */
    public static PdfTrailer createFrom(PdfDictionary dict, boolean isFirst) {
        // The dictionary is kept as source after the trailer's properties are filled from it.
        PdfTrailer t = (PdfTrailer) fromFilePdfDict(null, dict, PdfTrailer.class, null);
        t.source = dict;
        return t;
    }

    @Override
    protected void initializeProperty(DocumentReader reader, String name, PropertyAccessor property, ObjectWriteOptions options,
            PdfObject value, boolean isDirect, PdfDictionary dict, ObjectReference ref) {
        // Only an indirect Root is diverted; a direct Root and every other entry take the usual
        // path.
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

    /**
     * Flag 4: an offset of 0, the default, is left out.
     */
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

    @PdfProperty(flags = 5)
    public EncryptionSettings getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(EncryptionSettings encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * Gives the document a new ID: twice the MD5 of the time and a random number; an ID the document has keeps
     * its first, permanent part.
     */
    public void generateAndAssignDocumentID() {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // MD5 of the clock reading and a random number, taken as ISO-8859-1 bytes, giving 16
            // bytes.
            byte[] first = md5.digest((System.nanoTime() + ":" + Math.random()).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            // With no ID both parts get the same 16 bytes; with one, part one stays and only part
            // two changes. The clone keeps the parts separate arrays, so changing one leaves the
            // other as it was.
            id = new byte[][] {id == null ? first : id[0], first.clone()};
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Written with the writer's encryption suspended (the ID stays plain).
     */
    @Override
    public void toStream(ObjectReference ref, PdfDocumentWriter w) {
        // Resumed in finally, so a failed write does not leave the writer's encryption off.
        w.suspendEncryption();
        try {
            super.toStream(ref, w);
        } finally {
            w.resumeEncryption();
        }
    }
}
