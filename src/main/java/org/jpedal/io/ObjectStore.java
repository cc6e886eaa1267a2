package org.jpedal.io;

/**
 * handle to the open PDF file, passed to colour spaces, shadings and image readers
 */
public class ObjectStore {

    private final PdfObjectReader objectReader;

    public ObjectStore(final PdfObjectReader objectReader) {
        this.objectReader = objectReader;
    }

    public PdfObjectReader getObjectReader() {
        return objectReader;
    }

    /** decoded (and decrypted) bytes of a stream object */
    public byte[] readStream(final org.jpedal.objects.raw.PdfObject obj, final boolean keepData, final boolean isLinked, final boolean alreadyCached, final boolean restrictDecryption, final boolean skipDecryption, final String details) {
        return objectReader.readStreamData(obj, keepData, isLinked, alreadyCached, restrictDecryption, skipDecryption, details);
    }
}
