/*
 * Wraps a PDFBox SecurityHandler. setupKey builds it from the encryption dictionary, the first
 * file ID and the password, and decrypt then runs each string or stream through it using the
 * owning object's number and generation. The status field records whether setupKey succeeded, and
 * canDecrypt and getStatus report it. Until setupKey succeeds, handler is null and decrypt returns
 * its input unchanged.
 */
package org.jpedal.io;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.encryption.PDEncryption;
import org.apache.pdfbox.pdmodel.encryption.SecurityHandler;
import org.apache.pdfbox.pdmodel.encryption.StandardDecryptionMaterial;
import org.jpedal.exception.PdfSecurityException;
import org.jpedal.objects.raw.PdfObject;

/**
 * decryption handler over PDFBox's security handlers (standard password security)
 */
public class DecryptionHandler {

    /**
     * First element of the trailer ID array; may be null, in which case an empty ID is used.
     */
    private final byte[] fileID;

    /** password in use */
    public byte[] password;

    /**
     * Set by setupKey; null before setup, after a failed setup and after clearHandler.
     */
    private SecurityHandler<?> handler;

    /** 0 key ready, 1 no key yet, 2 key not found (wrong password or unsupported) */
    private int status = 1;

    public DecryptionHandler(final byte[] fileID, final byte[] password) {
        this.fileID = fileID;
        // A null password becomes an empty one, so setupKey can always turn it into a String.
        this.password = password == null ? new byte[0] : password;
    }

    /** certificate security: not supported, no key is found */
    public DecryptionHandler(final byte[] fileID, final Certificate certificate, final PrivateKey key) {
        // The certificate and key are ignored; the handler starts with an empty password and
        // status 1.
        this(fileID, (byte[]) null);
    }

    public void setPassword(final byte[] password) {
        // Takes effect only at the next setupKey call; a key already worked out is not changed.
        this.password = password;
    }

    /** work out the key from the encryption dictionary and the password */
    public void setupKey(final PdfObject encryptionDictionary) throws PdfSecurityException {
        try {
            // The parsed dictionary must convert to a COSDictionary; PDFBox then chooses the
            // security handler from its Filter entry.
            final PDEncryption encryption = new PDEncryption((COSDictionary) DecodeParameters.toCOSBase(encryptionDictionary));
            handler = encryption.getSecurityHandler();
            // PDFBox takes the file ID as a two-element array, so the single ID known here fills
            // both places.
            final COSArray ids = new COSArray();
            ids.add(new COSString(fileID == null ? new byte[0] : fileID));
            ids.add(new COSString(fileID == null ? new byte[0] : fileID));
            // ISO-8859-1 maps each byte to one char, so the password bytes reach PDFBox unchanged.
            handler.prepareForDecryption(encryption, ids, new StandardDecryptionMaterial(new String(password, "ISO-8859-1")));
            status = 0;
        } catch (final IOException ex) {
            // A wrong password or an unsupported handler shows up here as an IOException; status 2
            // and a null handler make later decrypt calls return data as-is.
            status = 2;
            handler = null;
            throw new PdfSecurityException(ex.getMessage());
        }
    }

    /** whether decryption is allowed (the key is ready) */
    public boolean canDecrypt(final int code) {
        // The code argument is not used; the answer depends only on whether setupKey last
        // succeeded.
        return status == 0;
    }

    public int getStatus(final Integer errorCode) {
        // Returns the status value whatever errorCode is passed.
        return status;
    }

    /** decrypt the data (string or stream) of object ref ("12 0 R") */
    public byte[] decrypt(final byte[] data, final String ref, final boolean isString, final String details, final boolean b1, final boolean b2) throws PdfSecurityException {
        if (data == null || handler == null) {
            return data;
        }
        // The reference text, such as "12 0 R", is parsed to get the object number and generation
        // that PDFBox mixes into the per-object key.
        final PdfObject obj = new PdfObject(ref);
        try {
            //strings and streams use the same cipher here (the string filter)
            final COSString string = new COSString(data);
            // PDFBox decrypts the COSString in place, so its bytes are read back afterwards.
            handler.decrypt(string, obj.getObjectRefID(), obj.getObjectRefGeneration());
            return string.getBytes();
        } catch (final IOException ex) {
            throw new PdfSecurityException(ex.getMessage());
        }
    }

    public void clearHandler() {
        // After this, decrypt returns data unchanged, while status and so canDecrypt are left as
        // they were.
        handler = null;
    }

    public void resetStatus() {
        // Back to "no key yet": canDecrypt returns false even if a handler is still set.
        status = 1;
    }
}
