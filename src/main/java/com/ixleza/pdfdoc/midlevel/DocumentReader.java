package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;

import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;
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
    private EncryptionSettings encryption;
    private final Map<PdfObject, ObjectReference> decrypted = new IdentityHashMap<>();

    public DocumentReader(ImageInputStream stream) {
        this(stream, null);
    }

    /**
     * Opens the file; an encrypted one (standard security handler) with its user or owner password (none: the
     * empty password), its strings and streams then decrypted as they are loaded.
     */
    public DocumentReader(ImageInputStream stream, String password) {
        this.stream = stream;
        this.password = password;
        parser = new PdfFileParser(this, stream, true);
        parser.parsePdfFile();
        PdfDictionary source = parser.getTrailer().source;
        if (source.get("Encrypt") != null) {
            EncryptionSettings settings = (EncryptionSettings) ObjectSerializer.fromFilePdfObject(this, source.get("Encrypt"),
                    EncryptionSettings.class, true, null);
            if (!EncryptionKeys.openWithPassword(password == null ? "" : password, settings, parser.getTrailer().getID()[0])) {
                throw new PdfException("The password does not open the document");
            }
            decrypted.put(dereferenceFileObjectIfNeeded(source.get("Encrypt")), null);
            encryption = settings;
        }
        trailer = (PdfTrailer) DelayableObject.fromFilePdfDict(this, source, PdfTrailer.class, null);
        trailer.source = source;
    }

    /**
     * The object of an entry, loaded once; while the file is encrypted its strings are decrypted.
     */
    private PdfObject load(ObjectReference entry) {
        PdfObject obj = entry.getObj() != null ? entry.getObj() : parser.parse(entry);
        if (encryption != null && obj != null && !decrypted.containsKey(obj)) {
            decrypted.put(obj, entry);
            obj = decrypt(obj, entry);
            entry.setObj(obj);
        }
        return obj;
    }

    private PdfObject decrypt(PdfObject obj, ObjectReference entry) {
        if (obj instanceof PdfLiteralString || obj instanceof HexCodec) {
            byte[] data = obj instanceof HexCodec ? ((HexCodec) obj).getData()
                    : ((PdfLiteralString) obj).getValue().getBytes(StandardCharsets.ISO_8859_1);
            return new PdfLiteralString(new String(encryption.crypt(data, entry), StandardCharsets.ISO_8859_1));
        } else if (obj instanceof PdfArray) {
            for (int i = 0; i < ((PdfArray) obj).length(); i++) {
                ((PdfArray) obj).set(i, decrypt(((PdfArray) obj).get(i), entry));
            }
        } else if (obj instanceof PdfDictionary) {
            for (Map.Entry<PdfName, PdfObject> e : ((PdfDictionary) obj).getValue().entrySet()) {
                e.setValue(decrypt(e.getValue(), entry));
            }
            if (((PdfDictionary) obj).getIsStream()) {
                decrypted.put(obj, entry);
            }
        }
        return obj;
    }

    /**
     * The data of a stream read from this file, decrypted if the file is encrypted (not a cross-reference stream).
     */
    byte[] streamData(PdfDictionary dict) throws java.io.IOException {
        ObjectReference entry = decrypted.get(dict);
        byte[] data = dict.readStreamData();
        return entry == null || new PdfName("XRef").equals(dict.get("Type")) ? data : encryption.crypt(data, entry);
    }

    public ImageInputStream getStream() {
        return stream;
    }

    /**
     * The password the document was opened with; it is tried as the user password first, then as the owner's.
     */
    public String getUserPassword() {
        return password;
    }

    public String getOwnerPassword() {
        return password;
    }

    /**
     * The repairs allowed while reading: none are given to this reader.
     */
    public com.ixleza.pdfdoc.repair.RepairOptions getRepairOptions() {
        return null;
    }

    public double getVersion() {
        return parser.getVersion();
    }

    public PdfXrefTable getXrefTable() {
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
        PdfObject obj = load(ref);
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
     * Gives a writer the entries of the objects read from this file (the catalog among them), so that they keep
     * their numbers.
     */
    public void copyReferencedObjects(java.util.HashMap<Object, ObjectReference> references) {
        getCatalog();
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
        return load(entry);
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
