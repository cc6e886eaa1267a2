package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The key algorithms of the standard security handler, revision 3: the owner (O) and user (U) entries and the
 * file key.
 */
public final class EncryptionKeys {
    static final byte[] PADDING = {
        (byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
        (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
        (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
        (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A};

    private EncryptionKeys() {
    }

    private static byte[] pad(String password) {
        byte[] p = password.getBytes(StandardCharsets.ISO_8859_1);
        byte[] out = new byte[32];
        int n = Math.min(32, p.length);
        System.arraycopy(p, 0, out, 0, n);
        System.arraycopy(PADDING, 0, out, n, 32 - n);
        return out;
    }

    private static byte[] xorKey(byte[] key, int i) {
        byte[] k = new byte[key.length];
        for (int j = 0; j < key.length; j++) {
            k[j] = (byte) (key[j] ^ i);
        }
        return k;
    }

    /**
     * Sets O, U and the file key of the settings from the passwords, its permissions and length, and the
     * trailer's first ID.
     */
    public static void computeEncryptionKeys(String ownerPassword, String userPassword, EncryptionSettings settings, PdfTrailer trailer) {
        try {
            int n = settings.getLength() / 8;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] ownerKey = md5.digest(pad(ownerPassword));
            for (int i = 0; i < 50; i++) {
                ownerKey = md5.digest(Arrays.copyOf(ownerKey, n));
            }
            ownerKey = Arrays.copyOf(ownerKey, n);
            byte[] o = EncryptionSettings.rc4(ownerKey, pad(userPassword));
            for (int i = 1; i <= 19; i++) {
                o = EncryptionSettings.rc4(xorKey(ownerKey, i), o);
            }
            settings.setO(o);

            md5.update(pad(userPassword));
            md5.update(o);
            int p = settings.getP();
            md5.update(new byte[] {(byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24)});
            md5.update(trailer.getID()[0]);
            if (!settings.getEncryptMetadata()) {
                md5.update(new byte[] {-1, -1, -1, -1});
            }
            byte[] key = md5.digest();
            for (int i = 0; i < 50; i++) {
                key = md5.digest(Arrays.copyOf(key, n));
            }
            key = Arrays.copyOf(key, n);
            settings.setKey(key);

            md5.update(PADDING);
            byte[] u = EncryptionSettings.rc4(key, md5.digest(trailer.getID()[0]));
            for (int i = 1; i <= 19; i++) {
                u = EncryptionSettings.rc4(xorKey(key, i), u);
            }
            settings.setU(Arrays.copyOf(u, 32));
        } catch (GeneralSecurityException e) {
            throw new PdfException(e.getMessage());
        }
    }
}
