package com.ixleza.pdfdoc.midlevel;

import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

/**
 * Reads a PDF file: its cross-reference sections, trailer and objects, low-level or as mid-level objects.
 */
public class DocumentReader {
    private final ImageInputStream stream;
    private final String password;
    private final PdfFileParser parser;
    private final BiMap realized = new BiMap();
    private final PdfTrailer trailer;
    private ProxyCache proxyCache;

    public DocumentReader(ImageInputStream stream) {
        this(stream, null);
    }

    /**
     * Opens the file; the password is kept for a file that needs one.
     */
    public DocumentReader(ImageInputStream stream, String password) {
        this.stream = stream;
        this.password = password;
        parser = new PdfFileParser(this, stream, true);
        parser.parsePdfFile();
        trailer = (PdfTrailer) DelayableObject.fromFilePdfDict(this, parser.getTrailer().source, PdfTrailer.class, null);
        trailer.source = parser.getTrailer().source;
    }

    public ImageInputStream getStream() {
        return stream;
    }

    public String getPassword() {
        return password;
    }

    public double getVersion() {
        return parser.getVersion();
    }

    public XrefTable2 getXrefTable() {
        return parser.getXrefTable();
    }

    public PdfTrailer getTrailer() {
        return trailer;
    }

    /**
     * The catalog, read once from the trailer's Root.
     */
    public Document getCatalog() {
        if (trailer.getRoot() == null && trailer.rootRef != null) {
            Document catalog = (Document) getObject(trailer.rootRef.getId(), trailer.rootRef.getGeneration(), Document.class);
            trailer.setRoot(catalog);
            for (PendingDestination pending : catalog.getToDo()) {
                pending.resolve();
            }
            catalog.getToDo().clear();
        }
        return trailer.getRoot();
    }

    /**
     * The object with the number and generation: the file object for a low-level class (or null), else the
     * mid-level object of that class read from it; null if the file has no such object.
     */
    public Object getObject(int id, int generation, Class<?> type) {
        ObjectReference ref = getXrefTable().get(id, generation);
        if (ref == null || ref.getIsFree()) {
            return null;
        }
        PdfObject obj = ref.getObj() != null ? ref.getObj() : parser.parse(ref);
        if (type == null || PdfObject.class.isAssignableFrom(type)) {
            return obj;
        }
        if (obj instanceof PdfDictionary) {
            return DelayableObject.fromFilePdfDict(this, (PdfDictionary) obj, type, ref);
        }
        return ObjectSerializer.fromFilePdfObject(this, obj, type, true, ref);
    }

    public ProxyCache getProxyCache() {
        if (proxyCache == null) {
            proxyCache = new ProxyCache(this);
        }
        return proxyCache;
    }

    /**
     * Gives a writer the entries of the objects read from this file, so that they keep their numbers.
     */
    public void copyReferencedObjects(java.util.HashMap<Object, ObjectReference> references) {
        for (Object obj : realized.keySet()) {
            references.put(obj, realized.get(obj));
        }
    }

    public PdfObject dereferenceFileObjectIfNeeded(PdfObject obj) {
        return dereferenceFileObjectIfNeeded(obj, new AtomicReference<>());
    }

    /**
     * The object a reference points to (the reference's entry goes to ref), the object itself otherwise.
     */
    public PdfObject dereferenceFileObjectIfNeeded(PdfObject obj, AtomicReference<ObjectReference> ref) {
        if (!(obj instanceof PdfIndirectObject)) {
            return obj;
        }
        PdfIndirectObject ind = (PdfIndirectObject) obj;
        PdfObject inner = ind.getObject(null);
        if (inner != null) {
            return inner;
        }
        ObjectReference entry = getXrefTable().get(ind.getId(), ind.getGeneration());
        if (entry == null || entry.getIsFree()) {
            return null;
        }
        ref.set(entry);
        return entry.getObj() != null ? entry.getObj() : parser.parse(entry);
    }

    Object getRealized(ObjectReference ref) {
        return realized.get(ref);
    }

    void setRealized(ObjectReference ref, Object obj) {
        realized.add(ref, obj);
    }

    /**
     * The cross-reference entry of an object read from this file, or null.
     */
    public ObjectReference getXrefEntry(Object obj) {
        return realized.get(obj);
    }

    public boolean isReferencedObject(Object obj) {
        return realized.contains(obj);
    }
}
