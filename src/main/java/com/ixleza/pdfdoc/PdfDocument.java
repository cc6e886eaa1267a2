/*
 * Opens a PDF from an ImageInputStream through a DocumentReader and makes one PdfPage for each
 * page that the page tree's Count declares; every page gets the same stream. save writes the
 * document through a PdfDocumentWriter that is given the reader as a peer, starting from the
 * source catalog and trailer information.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * A PDF document read from a stream, and its pages.
 */
public class PdfDocument
{
    private final DocumentReader reader;
    private final List<PdfPage> pages = new ArrayList<PdfPage>();

    /**
     * Opens the document in the stream; a page is made for each page the page tree counts.
     */
    public PdfDocument(ImageInputStream stream)
    {
        reader = new DocumentReader(stream);
        // The catalog entry is fetched through the xref and cast to a dictionary; a catalog of any
        // other type fails with a ClassCastException.
        PdfDictionary catalog = (PdfDictionary) reader.getXrefEntry(reader.getCatalog()).getObj();
        PdfObject tree = reader.dereferenceFileObjectIfNeeded(catalog.get("Pages"));
        // Pages and Count may be indirect, so both are dereferenced; a missing tree, or one that
        // is not a dictionary, gives no count.
        PdfObject count = tree instanceof PdfDictionary ? reader.dereferenceFileObjectIfNeeded(((PdfDictionary) tree).get("Count")) : null;
        // Only Count is read and the kids are never walked. A missing Count, or one that is not a
        // number, gives zero pages.
        int n = count instanceof PdfNumber ? ((PdfNumber) count).getIValue() : 0;
        for (int i = 0; i < n; i++)
            pages.add(new PdfPage(this, stream, i));
    }

    /**
     * Gets the pages of the document, in order.
     */
    public List<PdfPage> getPages()
    {
        // The live list is returned, so changes made by callers show in the document.
        return pages;
    }

    /**
     * Writes the document (its catalog and what the catalog refers to, and its information) to the stream; the
     * objects the file holds by reference are written once each, under new numbers.
     */
    public void save(ImageOutputStream stream) throws IOException
    {
        PdfDocumentWriter writer = new PdfDocumentWriter(stream);
        // The reader's document is made known to the writer before anything is written, because
        // the catalog written below belongs to it.
        writer.getPeerDocuments().add(reader);
        writer.setDocumentInformation(reader.getTrailer().getInfo());
        writer.writeDocument(reader.getCatalog(), true);
        // Flushes the output so that everything is in the stream when save returns; the stream is
        // not closed.
        writer.getWriter().flush();
    }
}
