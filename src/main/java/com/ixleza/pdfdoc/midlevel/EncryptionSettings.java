package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.EnumSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption dictionary (Encrypt) of the standard security handler, and the file key that encrypts each
 * object's strings and streams with RC4.
 */
public class EncryptionSettings extends DelayableObject {
    private String filter;
    private int v;
    private int length;
    private int r;
    private byte[] o;
    private byte[] u;
    private EnumSet<Permission> p = EnumSet.noneOf(Permission.class);
    private boolean encryptMetadata = true;
    private byte[] key;

    @PdfProperty(flags = 8)
    public final String getFilter() {
        return filter;
    }

    public final void setFilter(String value) {
        filter = value;
    }

    @PdfProperty
    public final int getV() {
        return v;
    }

    public final void setV(int value) {
        v = value;
    }

    @PdfProperty(flags = 4, version = 1.4)
    public final int getLength() {
        return length;
    }

    public final void setLength(int value) {
        length = value;
    }

    @PdfProperty
    public final int getR() {
        return r;
    }

    public final void setR(int value) {
        r = value;
    }

    @PdfProperty
    public final byte[] getO() {
        return o;
    }

    public final void setO(byte[] value) {
        o = value;
    }

    @PdfProperty
    public final byte[] getU() {
        return u;
    }

    public final void setU(byte[] value) {
        u = value;
    }

    @PdfProperty
    public final int getP() {
        return Permission.toInt(p);
    }

    public final EnumSet<Permission> getPermissions() {
        return p;
    }

    public final void setP(EnumSet<Permission> value) {
        p = EnumSet.copyOf(value);
    }

    @PdfProperty(flags = 4, version = 1.5)
    public final boolean getEncryptMetadata() {
        return encryptMetadata;
    }

    public final void setEncryptMetadata(boolean value) {
        encryptMetadata = value;
    }

    public static boolean defaultEncryptMetadata() {
        return true;
    }

    /**
     * The file encryption key (set by EncryptionKeys).
     */
    public final byte[] getKey() {
        return key;
    }

    public final void setKey(byte[] value) {
        key = value;
    }

    /**
     * Encrypts (or decrypts) the bytes of a string or stream of the object: RC4 with the MD5 of the file key and
     * the object's number and generation.
     */
    public byte[] crypt(byte[] data, ObjectReference ref) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(key);
            byte[] id = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ref.getID()).array();
            md5.update(id, 0, 3);
            md5.update((byte) ref.getGeneration());
            md5.update((byte) (ref.getGeneration() >> 8));
            byte[] objectKey = Arrays.copyOf(md5.digest(), Math.min(key.length + 5, 16));
            return rc4(objectKey, data);
        } catch (GeneralSecurityException e) {
            throw new PdfException(e.getMessage());
        }
    }

    static byte[] rc4(byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        return rc4.doFinal(data);
    }

    /**
     * Written with the writer's encryption suspended: its own strings stay plain.
     */
    @Override
    public void toStream(ObjectReference ref, PdfDocumentWriter w) {
        w.suspendEncryption();
        try {
            super.toStream(ref, w);
        } finally {
            w.resumeEncryption();
        }
    }
}
