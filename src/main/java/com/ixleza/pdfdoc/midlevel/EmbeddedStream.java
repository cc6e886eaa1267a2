package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.stream.ImageInputStream;

/**
 * A stream of a PDF file: its dictionary entries as properties, its raw data and the filters to decode it.
 */
public class EmbeddedStream extends DelayableObject {
    private byte[] data;
    private PdfObject filter;
    private PdfObject decodeParms;

    static boolean isStreamKey(String key) {
        return key.equals("Length") || key.equals("Filter") || key.equals("DecodeParms");
    }

    void readData(DocumentReader reader, PdfDictionary dict) {
        try {
            data = dict.readStreamData();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        filter = reader == null ? dict.get("Filter") : reader.dereferenceFileObjectIfNeeded(dict.get("Filter"));
        decodeParms = reader == null ? dict.get("DecodeParms") : reader.dereferenceFileObjectIfNeeded(dict.get("DecodeParms"));
    }

    /**
     * The raw (encoded) data, or null if there is none.
     */
    public ImageInputStream getStream() {
        return data == null ? null : new ByteArrayImageInputStream(data);
    }

    public void setData(byte[] data) {
        this.data = data;
        this.filter = null;
        this.decodeParms = null;
    }

    public DecodableStream buildDecodableStream() {
        return new DecodableStream();
    }

    /**
     * The data of the stream with its filters undone.
     */
    public class DecodableStream {
        public byte[] toByteArray() {
            return data == null ? new byte[0] : StreamDecoder.decode(data, filter, decodeParms);
        }

        public ImageInputStream toImageInputStream() {
            return new ByteArrayImageInputStream(toByteArray());
        }
    }
}
