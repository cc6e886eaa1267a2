/*
 * Computes and checks the standard security handler's keys from passwords, using MD5 and RC4.
 * computeEncryptionKeys derives O from the owner password, then the file key from the padded user
 * password, O, P and the first ID, then U from that key. The order matters because the file key
 * hashes O and U depends on the file key. openWithPassword reruns the same derivation on a
 * candidate password, first as the user password and then through the user password recovered from
 * O. Revisions 3 and up add MD5 and RC4 rounds and a variable key length; below 3 the key is 5
 * bytes.
 */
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
    /**
     * Fills short passwords up to 32 bytes and, below revision 3, is encrypted to form U.
     */
    static final byte[] PADDING = {
        (byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
        (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
        (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
        (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A};

    private EncryptionKeys() {
    }

    private static byte[] pad(String password) {
        // Characters outside ISO-8859-1 become '?'. Passwords longer than 32 bytes are cut, and a
        // 5-byte password gets 27 bytes of PADDING.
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
            // Only the low 8 bits of i matter; the callers pass 0 to 19.
            k[j] = (byte) (key[j] ^ i);
        }
        return k;
    }

    private static byte[] ownerKey(String ownerPassword, EncryptionSettings settings) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] key = md5.digest(pad(ownerPassword));
        // From revision 3, 50 more MD5 passes run, each over the first keyLength bytes of the
        // previous digest.
        for (int i = 0; settings.getR() >= 3 && i < 50; i++) {
            key = md5.digest(Arrays.copyOf(key, keyLength(settings)));
        }
        return Arrays.copyOf(key, keyLength(settings));
    }

    private static int keyLength(EncryptionSettings settings) {
        // Length is in bits, so 128 gives 16 bytes; below revision 3, or when Length is not
        // positive, the key is 5 bytes.
        return settings.getR() >= 3 && settings.getLength() > 0 ? settings.getLength() / 8 : 5;
    }

    /**
     * RC4 with the key, then (revision 3) 19 more times with the key's bytes XOR 1 to 19; backwards to decrypt.
     */
    private static byte[] rc4Rounds(byte[] key, byte[] data, int r, boolean backwards) throws GeneralSecurityException {
        // Forward, the keys are XORed with 0, 1 … 19; backwards, with 19 down to 0, which undoes
        // the forward pass because each RC4 step is its own inverse. Below revision 3 this is one
        // pass with the key itself.
        for (int i = 0; i <= (r >= 3 ? 19 : 0); i++) {
            data = EncryptionSettings.rc4(xorKey(key, backwards ? (r >= 3 ? 19 : 0) - i : i), data);
        }
        return data;
    }

    /**
     * The file key of a user password (algorithm 2).
     */
    private static byte[] fileKey(byte[] paddedUser, EncryptionSettings settings, byte[] id) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(paddedUser);
        md5.update(settings.getO());
        int p = settings.getP();
        // P enters low byte first, e.g. -4 (0xFFFFFFFC) gives FC FF FF FF.
        md5.update(new byte[] {(byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24)});
        md5.update(id);
        // From revision 4 with EncryptMetadata false, four 0xFF bytes are hashed as well.
        if (settings.getR() >= 4 && !settings.getEncryptMetadata()) {
            md5.update(new byte[] {-1, -1, -1, -1});
        }
        byte[] key = md5.digest();
        for (int i = 0; settings.getR() >= 3 && i < 50; i++) {
            key = md5.digest(Arrays.copyOf(key, keyLength(settings)));
        }
        return Arrays.copyOf(key, keyLength(settings));
    }

    /**
     * The U entry of a file key (algorithms 4 and 5).
     */
    private static byte[] userEntry(byte[] key, EncryptionSettings settings, byte[] id) throws GeneralSecurityException {
        if (settings.getR() < 3) {
            return EncryptionSettings.rc4(key, PADDING);
        }
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(PADDING);
        // Hashes PADDING and the ID, applies the 20 RC4 rounds (r is fixed at 3 to force them) and
        // pads the 16-byte result with zeros to 32.
        return Arrays.copyOf(rc4Rounds(key, md5.digest(id), 3, false), 32);
    }

    /**
     * Sets O, U and the file key of the settings from the passwords, its permissions and length, and the
     * trailer's first ID.
     */
    public static void computeEncryptionKeys(String ownerPassword, String userPassword, EncryptionSettings settings, PdfTrailer trailer) {
        try {
            // O depends only on the passwords and settings and must be set first, because fileKey
            // hashes it.
            settings.setO(rc4Rounds(ownerKey(ownerPassword, settings), pad(userPassword), settings.getR(), false));
            // The trailer's ID array must hold a first element.
            byte[] key = fileKey(pad(userPassword), settings, trailer.getID()[0]);
            settings.setKey(key);
            settings.setU(userEntry(key, settings, trailer.getID()[0]));
        } catch (GeneralSecurityException e) {
            throw new PdfException(e.getMessage());
        }
    }

    /**
     * Sets the file key of a document read: the password taken as the user password, else as the owner password
     * (which gives the user password through O); false if it is neither.
     */
    public static boolean openWithPassword(String password, EncryptionSettings settings, byte[] id) {
        try {
            // From revision 3, U has only 16 significant bytes, so only those are compared; below
            // 3 all 32 are.
            int checked = settings.getR() >= 3 ? 16 : 32;
            byte[] user = pad(password);
            for (int attempt = 0; attempt < 2; attempt++) {
                byte[] key = fileKey(user, settings, id);
                if (Arrays.equals(Arrays.copyOf(userEntry(key, settings, id), checked), Arrays.copyOf(settings.getU(), checked))) {
                    settings.setKey(key);
                    return true;
                }
                // Second attempt: decrypting O with the key of the password taken as the owner
                // password yields the padded user password, which the next pass tests.
                user = rc4Rounds(ownerKey(password, settings), settings.getO(), settings.getR(), true);
            }
            return false;
        } catch (GeneralSecurityException e) {
            throw new PdfException(e.getMessage());
        }
    }
}
