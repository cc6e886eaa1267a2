/*
 * Keeps its entries in insertion order, looked up by the text of the name. Once the parser marks
 * it as a stream, it also holds the source, start and length of the data, which readStreamData
 * reads on request.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.stream.ImageInputStream;

/**
 * A PDF dictionary; a stream is a dictionary whose data follows it in the source.
 */
public class PdfDictionary extends PdfObject {
    private final Map<PdfName, PdfObject> value = new LinkedHashMap<>();
    private boolean isStream;
    private long streamStart;
    /**
     * Stays -1 until the parser sets it, and readStreamData then reads nothing.
     */
    private long streamLength = -1;
    private ImageInputStream streamSource;

    public PdfObject get(String key) {
        // Works because PdfName compares by its text, so a newly made name finds the stored key.
        return value.get(new PdfName(key));
    }

    public Map<PdfName, PdfObject> getValue() {
        return value;
    }

    public void put(PdfName key, PdfObject val) {
        value.put(key, val);
    }

    public void put(String key, PdfObject val) {
        value.put(new PdfName(key), val);
    }

    /**
     * The entry, dereferenced through the reader if it is a reference, if it is of the given class; else null.
     */
    public <T> T getAndDereference(Class<T> type, DocumentReader reader, String key, ObjectReference ref) {
        PdfObject obj = get(key);
        // Without a reader, an indirect entry stays unresolved and is returned only if the
        // requested class accepts it.
        if (obj != null && reader != null) {
            obj = reader.dereferenceFileObjectIfNeeded(obj);
        }
        return type.isInstance(obj) ? type.cast(obj) : null;
    }

    public boolean getIsStream() {
        return isStream;
    }

    public void setIsStream(boolean isStream) {
        this.isStream = isStream;
    }

    public void setStreamStart(long streamStart) {
        this.streamStart = streamStart;
    }

    public void setStreamLength(long streamLength) {
        this.streamLength = streamLength;
    }

    public void setStreamSource(ImageInputStream streamSource) {
        this.streamSource = streamSource;
    }

    /**
     * The raw (still encoded) data of this stream.
     */
    public byte[] readStreamData() throws java.io.IOException {
        byte[] data = new byte[(int) Math.max(0, streamLength)];
        // Locks the shared source and restores its position afterwards, so a parser reading the
        // same input is not moved.
        synchronized (streamSource) {
            long pos = streamSource.getStreamPosition();
            streamSource.seek(streamStart);
            streamSource.readFully(data);
            streamSource.seek(pos);
        }
        return data;
    }

    @Override
    public PdfObjectType getType() {
        // The type follows the stream flag, so the same object reads as DICTIONARY until the
        // parser marks it as a stream.
        return isStream ? PdfObjectType.STREAM : PdfObjectType.DICTIONARY;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
