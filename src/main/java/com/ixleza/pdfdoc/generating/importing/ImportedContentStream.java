/*
 * Wraps the decoded bytes of an imported content stream as an element of a drawing list. Drawing
 * it through the page renderer does nothing; its bytes are handed over through getContent as a
 * stored stream. The name is whatever the template machinery assigns.
 */
package com.ixleza.pdfdoc.generating.importing;

import com.ixleza.pdfdoc.generating.rendering.ContentStreamElement;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;
import com.ixleza.pdfdoc.generating.resourcehandling.images.TempFileStreamProvider;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;

/**
 * The content of an imported form, kept as its content-stream bytes (decoded) and placed as it is by the
 * template renderer. Its names refer to the form's own resources.
 */
public class ImportedContentStream implements PdfRenderable, ContentStreamElement, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The array is kept as passed, not copied, so a later change to it shows in every stored
     * stream made after that change.
     */
    private final byte[] content;
    private String name;

    public ImportedContentStream(byte[] content) {
        this.content = content;
    }

    /** A stored stream that holds the content. */
    @Override
    public StoredStream getContent() {
        // Each call makes a new stream from a TempFileStreamProvider and writes the whole content
        // again, so no two calls share a stream.
        StoredStream stored = new TempFileStreamProvider().makeStream();
        try {
            stored.acquire().write(content);
        } catch (IOException e) {
            // A write failure is rethrown unchecked, so the interface method needs no throws
            // clause.
            throw new UncheckedIOException(e);
        }
        return stored;
    }

    /** Nothing is drawn through the surface: the template renderer takes the content as it is. */
    @Override
    public void render(PdfPageRenderer renderer) {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
