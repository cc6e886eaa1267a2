/*
 * Models a PDF stream whose data come either from a byte source read at construction or from
 * writeStream, which subclasses fill in; toStream always runs writeStream before the superclass
 * writes dictionary and data. writeStreamContents encodes bytes pulled from a PullStream through a
 * chain of encoders built from the filter list and stores the result as the data. Filter and
 * DecodeParms are written by hand in writeProperties, and hasOptionalValue drops an empty resource
 * dictionary or a NONE enum.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.PdfObjectArray;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * A stream of the mid-level model (content, appearance, form XObject).
 */
public class PdfStream extends EmbeddedStream {
    private final List<FilterName> filter = new ArrayList<>();
    private PdfObjectArray decodeParms;
    private final PdfNumber length = new PdfNumber(0);
    private PdfResources resources;
    private Rectangle2D.Float bBox;
    private double[] matrix;
    private MLPdfGroupAttributes group;

    public PdfStream() {
    }

    /**
     * A stream whose data are the bytes of the given stream, from its start.
     */
    public PdfStream(ImageInputStream stream) {
        try {
            // Rewinds first, so the data start at byte 0 whatever position the stream was left at;
            // the copy ends when read gives -1.
            stream.seek(0);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            setData(bytes.toByteArray());
        } catch (IOException e) {
            // An I/O failure is rethrown unchecked, as the constructor declares no IOException.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A stream whose data (already encoded) are length bytes of the given stream from the offset.
     */
    public PdfStream(ImageInputStream stream, long offset, int length) {
        try {
            // readFully fails if fewer than length bytes remain, so the data are never shorter
            // than asked; that failure is rethrown unchecked too.
            byte[] data = new byte[length];
            stream.seek(offset);
            stream.readFully(data);
            setData(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The filters the data is encoded with, the first to be undone first.
     */
    public List<FilterName> getFilter() {
        return filter;
    }

    public PdfObjectArray getDecodeParms() {
        return decodeParms;
    }

    public void setDecodeParms(PdfObjectArray decodeParms) {
        this.decodeParms = decodeParms;
    }

    /**
     * The length of the encoded data as last written.
     */
    public PdfNumber getLength() {
        return length;
    }

    /**
     * Makes the data (writeStream), then writes the dictionary and the data.
     */
    @Override
    public void toStream(ObjectReference ref, PdfDocumentWriter w) {
        try {
            // Runs first so that super.toStream writes the data this call produced, not earlier
            // ones.
            writeStream(ref, w);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.toStream(ref, w);
    }

    /**
     * Makes the data to write; a stream with data of its own keeps it as it is.
     */
    protected void writeStream(ObjectReference ref, PdfDocumentWriter w) throws IOException {
    }

    /**
     * Pulls the source's bytes through the encoders of the filters (the last filter's first) into the data of
     * this stream, which is written after its dictionary. The decode parameters and the flag are not needed here.
     * @return the size of the encoded data
     */
    protected long writeStreamContents(PullStream source, ObjectReference ref, PdfDocumentWriter w, List<FilterName> filters,
            PdfObjectArray decodeParms, StreamCodecFactory codecFactory, boolean flag) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Encoded bytes collect in memory; the wrapper at the bottom of the chain writes into this
        // image stream.
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        MLPushWriteStream chain = new MLImageOutputStreamWrapper(out);
        // Each encoder wraps the chain so far, so the last filter's encoder ends up outermost and
        // sees the bytes first; e.g. filters [A, B] send data through B's encoder, then A's, then
        // out, and a reader undoing A first and B second gets them back.
        for (FilterName f : filters) {
            MLPushWriteStream encoder = codecFactory.createEncoder(f);
            encoder.wrap(chain);
            chain = encoder;
        }
        // Pushes in 4096-byte pieces; copyTo also calls end on the outermost encoder once the
        // source is exhausted.
        source.copyTo(chain, 4096);
        // Closing flushes the cached bytes into the byte array stream; taking its bytes before
        // this could miss some.
        out.close();
        setData(bytes.toByteArray());
        return bytes.size();
    }

    @Override
    protected void writeProperties(ObjectReference ref, PdfDocumentWriter w) throws IOException {
        super.writeProperties(ref, w);
        // An empty filter list writes no Filter entry, so the data stand unencoded.
        if (!filter.isEmpty()) {
            writeName("Filter", ref, w);
            writeObject(filter, ref, w, null);
        }
        if (decodeParms != null && !decodeParms.isEmpty()) {
            writeName("DecodeParms", ref, w);
            writeObject(decodeParms, ref, w, null);
        }
    }

    /**
     * Flag 16: an enum value NONE is no value.
     */
    @Override
    protected boolean hasOptionalValue(String name, Object value, ObjectWriteOptions options) {
        // The resources that getResources makes on demand start empty, and this keeps them from
        // being written as an empty dictionary.
        if (value instanceof PdfResources && ((PdfResources) value).isEmpty()) {
            return false;
        }
        if ((options.getFlags() & 16) != 0 && value instanceof Enum && ((Enum<?>) value).name().equals("NONE")) {
            return false;
        }
        return super.hasOptionalValue(name, value, options);
    }

    /**
     * The resources of a form XObject (made empty when first asked for; an empty one is not written).
     */
    @PdfProperty(flags = 4)
    public PdfResources getResources() {
        // The getter creates the resources on first call, so it never returns null; one left
        // unused stays empty and hasOptionalValue drops it.
        if (resources == null) {
            resources = new PdfResources();
        }
        return resources;
    }

    public void setResources(PdfResources resources) {
        this.resources = resources;
    }

    @PdfProperty(flags = 4)
    public Rectangle2D.Float getBBox() {
        return bBox;
    }

    public void setBBox(Rectangle2D.Float bBox) {
        this.bBox = bBox;
    }

    @PdfProperty(flags = 4)
    public double[] getMatrix() {
        return matrix;
    }

    public void setMatrix(double[] matrix) {
        this.matrix = matrix;
    }

    @PdfProperty(flags = 4)
    public MLPdfGroupAttributes getGroup() {
        return group;
    }

    public void setGroup(MLPdfGroupAttributes group) {
        this.group = group;
    }
}
