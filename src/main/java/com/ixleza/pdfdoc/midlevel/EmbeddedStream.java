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

    @Override
    protected void writeProperties(ObjectReference ref, PdfDocumentWriter w) throws IOException {
        super.writeProperties(ref, w);
        writeName("Length", ref, w);
        intWriter(data == null ? 0 : data.length, ref, w, null);
        if (filter != null) {
            writeName("Filter", ref, w);
            writeFileObject(filter, ref, w);
        }
        if (decodeParms != null) {
            writeName("DecodeParms", ref, w);
            writeFileObject(decodeParms, ref, w);
        }
    }

    @Override
    void writeStreamData(ObjectReference ref, PdfDocumentWriter w) throws IOException {
        byte[] bytes = data == null ? new byte[0] : w.isEncrypting() ? w.getEncryption().crypt(data, ref) : data;
        w.getWriter().print("stream\n");
        w.getWriter().getBaseStream().write(bytes);
        w.getWriter().print("\nendstream");
        w.getWriter().println();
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
