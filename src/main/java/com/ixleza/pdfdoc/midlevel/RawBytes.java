/*
 * Holds a byte array and writes it as a PDF hex string, encrypted for its object when the writer
 * is encrypting.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A byte string, written as a hex string.
 */
public class RawBytes implements StreamSerializable {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * The bytes as hex digits, inside angle brackets when delimited (PdfSignatureWriter prints its own).
     */
    public static String toPdfString(byte[] data, boolean delimited) {
        StringBuilder sb = new StringBuilder(delimited ? "<" : "");
        for (byte b : data) {
            // Masking with 0xff keeps negative bytes two digits wide; e.g. 0x0A and 0xFF give
            // <0AFF>, and no bytes give <>.
            sb.append(String.format("%02X", b & 0xff));
        }
        return delimited ? sb.append('>').toString() : sb.toString();
    }

    @Override
    public void toStream(ObjectReference ref, PdfDocumentWriter w) {
        try {
            byte[] bytes = w.isEncrypting() ? w.getEncryption().crypt(data, ref) : data;
            // The trailing space keeps the next token apart.
            w.getWriter().print(toPdfString(bytes, true) + " ");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
