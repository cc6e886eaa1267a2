/*
 * Builds small PDF files in memory and checks three paths through the library. The first reads
 * document information with PdfDocumentMetadata, edits it and appends it as an update. The second
 * reads an outline through DocumentReader into a PdfBookmarkTree, walks and validates it, and
 * turns it back into an outline that is written. The third has PdfDocument give its pages and save
 * itself. Every file comes from pdf(), which records each object's offset in a cross-reference
 * stream, so every reader here finds objects through that stream.
 */
package com.ixleza.pdfdoc;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.PdfOutline;
import com.ixleza.pdfdoc.midlevel.PdfOutlineItem;
import com.ixleza.validation.ProblemList;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfDocumentTest {
    /** Objects 1, 2, ... and a cross-reference stream (W [1 4 1], no filter) as the last object. */
    static byte[] pdf(String trailer, String... objs) {
        // f holds the file text, and rows starts with the six zero bytes of the free entry for
        // object 0.
        StringBuilder f = new StringBuilder("%PDF-1.5\n"), rows = new StringBuilder("\0\0\0\0\0\0");
        // n is the number of the cross-reference stream object itself. With five objects n is 6,
        // and Size n + 1 also counts object 0.
        int n = objs.length + 1, off = 0;
        for (int i = 1; i <= n; i++) {
            off = f.length();
            // Each row is a type 1 entry: a flag byte, a four-byte big-endian offset whose top
            // byte is zero, then generation 0. On the last pass, off is the start of the stream
            // object, so the same value also serves as startxref.
            rows.append("\1\0").append((char) (off >> 16)).append((char) (off >> 8)).append((char) (off & 255)).append('\0');
            if (i < n)
                f.append(i).append(" 0 obj\n").append(objs[i - 1]).append("\nendobj\n");
        }
        // Length is the number of row characters, six per object including object 0, and
        // ISO_8859_1 turns each char into one byte.
        f.append(n).append(" 0 obj\n<< /Type /XRef /Size ").append(n + 1).append(" /W [1 4 1] /Root 1 0 R ").append(trailer).append(" /Length ")
                .append(rows.length()).append(" >>\nstream\n").append(rows).append("\nendstream\nendobj\nstartxref\n").append(off).append("\n%%EOF\n");
        return f.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * C points at the page tree (object 2) and the outlines (object 6). P's Count refers to object
     * 5, which every file supplies as the number 2. G is the page used for objects 3 and 4.
     */
    static final String C = "<< /Type /Catalog /Pages 2 0 R /Outlines 6 0 R >>", P = "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 5 0 R >>",
            G = "<< /Type /Page /Parent 2 0 R >>";
    /**
     * Object 6 is an empty outline and object 7 is the information dictionary, whose Job and Dept
     * keys come back as custom fields.
     */
    static final byte[] INFO = pdf("/Info 7 0 R", C, P, G, G, "2", "<< /Count 0 >>", "<< /Title (T) /Subject (S) /Author (A) /Keywords (K) /Creator (C)"
            + " /Producer (P) /CreationDate (D:20240102030405+01'00') /ModDate (D:20250607080910Z) /Trapped /Unknown /Job (42) /Dept (QA) >>");

    static PdfDocumentMetadata read(byte[] file) throws Exception {
        return PdfDocumentMetadata.fromStream(new ByteArrayImageInputStream(file));
    }

    @Test
    void readsEditsAndAppendsTheInformation(@TempDir Path dir) throws Exception {
        PdfDocumentMetadata m = read(INFO);
        // Dates keep their offsets: +01'00' becomes +01:00 and Z stays Z. Dept is listed before
        // Job even though Job comes first in the file.
        assertEquals("T S A K C P 2024-01-02T03:04:05.000+01:00 2025-06-07T08:09:10.000Z UNKNOWN {Dept=QA, Job=42}", String.join(" ", m.getTitle(),
                m.getSubject(), m.getAuthor(), m.getKeywords(), m.getCreator(), m.getProducer()) + " " + m.getCreationDate() + " "
                + m.getModificationDate() + " " + m.getDocumentTrapping() + " " + m.getCustomFields());
        PdfDocumentMetadata none = read(pdf("", C, P, G, G, "2"));
        // Without /Info, the producer is null and trapping is NONE, not UNKNOWN.
        assertTrue(none.getProducer() == null && none.getDocumentTrapping() == PdfTrapSetting.NONE);
        assertThrows(IllegalArgumentException.class, () -> read("just text\n".getBytes()));

        m.setTitle("New");
        m.setAuthor(null);
        m.updateCustomField("Job", "43");
        m.removeCustomField("Dept");
        Path file = dir.resolve("f.pdf");
        // Each pass first restores the original file, so both modes append to the same base.
        for (boolean merge : new boolean[] {true, false}) {
            Files.write(file, INFO);
            try (FileImageOutputStream io = new FileImageOutputStream(file.toFile())) {
                m.append(io, merge);
            }
            String added = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).substring(INFO.length);
            assertTrue(added.contains("/Title (New)") && added.contains("/Job (43)") && added.contains("/Info  R"), added);
            // merged into a copy of the old information, which keeps the author and Dept that m dropped
            assertEquals(merge, added.contains("/Author (A)") && added.contains("/Dept (QA)"));
        }
        // no "startxref" is appended (PdfDocumentWriter stringTable[4]): a reader still finds the old section
        assertEquals("T", read(Files.readAllBytes(file)).getTitle());
        // merge is true, but this file has no information dictionary, so the new one is still
        // written.
        Files.write(file, pdf("", C, P, G, G, "2")); // no information to merge into
        try (FileImageOutputStream io = new FileImageOutputStream(file.toFile())) {
            m.append(io, true);
        }
        assertTrue(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("/Title (New)"));
        // After clear, the fields are as in a file without information, except for the producer.
        m.clear();
        // the default producer text is hidden (MESSAGES[2])
        assertTrue(m.getTitle() == null && m.getProducer().isEmpty() && m.getCustomFields().isEmpty() && m.getDocumentTrapping() == PdfTrapSetting.NONE);
    }

    @Test
    void readsAndMakesBookmarks() throws Exception {
        // A (page 1) > A1 (page 2) > A1a (page 1, a named destination); B (page 2, a GoTo action)
        byte[] file = pdf("", C.replace(" >>", " /Names << /Dests 11 0 R >> >>"), P, G, G, "2", "<< /First 7 0 R /Last 8 0 R >>",
                "<< /Title (A) /Parent 6 0 R /Next 8 0 R /First 9 0 R /Last 9 0 R /Dest [3 0 R /Fit] >>",
                "<< /Title (B) /Parent 6 0 R /Prev 7 0 R /A << /S /GoTo /D [4 0 R /Fit] >> >>",
                "<< /Title (A1) /Parent 7 0 R /First 10 0 R /Last 10 0 R /Dest [4 0 R /Fit] >>",
                "<< /Title (A1a) /Parent 9 0 R /Dest /chap3 >>", "<< /Names [(chap3) [3 0 R /Fit]] >>");
        DocumentReader reader = new DocumentReader(new ByteArrayImageInputStream(file));
        // The reader lets /Dest entries, named destinations and GoTo actions resolve to page
        // indexes, as the walk shows.
        PdfBookmarkTree tree = PdfBookmarkTree.fromMLPdfOutline(reader, reader.getCatalog().getOutlines());
        StringBuilder walk = new StringBuilder().append(tree.getBookmarks().size());
        for (PdfBookmarkResult r : new PdfBookmarkVisitor(tree, false))
            walk.append(r.getBookmark().getText()).append(((PdfIndexedPageReference) r.getBookmark().getPageReference()).getPageIndex());
        // The result starts with 2 top-level bookmarks. Then A is on page 0 (object 3) and A1 on
        // page 1 (object 4). A1a is on page 0 because chap3 names object 3, and B is on page 1
        // through its GoTo action.
        assertEquals("2A0A11A1a0B1", walk.toString());
        ProblemList problems = new ProblemList();
        tree.validate(problems, tree.makeRepairContext(new PdfDocument(new ByteArrayImageInputStream(file)))); // a bookmark checks nothing
        // makeRepairContext accepts only a PdfDocument.
        assertThrows(IllegalArgumentException.class, () -> tree.makeRepairContext("not a document"));

        PdfOutline outline = tree.toMLPdfOutline(reader.getCatalog(), null);
        PdfOutlineItem a = outline.getFirst(), b = outline.getLast(), a1a = a.getFirst().getFirst();
        // The count of 4 is the four open items A, A1, A1a and B, and A counts its two
        // descendants.
        assertEquals("4 2 A1a", outline.getCount() + " " + a.getCount() + " " + a1a.getTitle());
        assertTrue(problems.isEmpty() && a.getNext() == b && b.getPrev() == a && a.getParent() == outline && a1a.getParent() == a.getFirst());
        java.util.List<?> pages = reader.getCatalog().getPages().getKids();
        // Named and action destinations become destinations on the catalog's own page objects: A1a
        // lands on kid 0 and B on kid 1.
        assertTrue(a1a.getDest().getPage().getPage() == pages.get(0) && b.getDest().getPage().getPage() == pages.get(1));

        // saved, the outline read keeps its items, their action and named destination, and the names tree
        String saved = save(new PdfDocument(new ByteArrayImageInputStream(file)));
        assertTrue(saved.contains("/Title (A1a)") && saved.contains("/Dest /chap3") && saved.contains("/S /GoTo") && saved.contains("/Names [(chap3) "), saved);
        // the outline made from the bookmarks, set on the catalog, is written with its links and destinations
        reader.getCatalog().setOutlines(outline);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        com.ixleza.pdfdoc.midlevel.PdfDocumentWriter w = new com.ixleza.pdfdoc.midlevel.PdfDocumentWriter(new MemoryCacheImageOutputStream(bytes));
        w.writeDocument(reader.getCatalog(), true);
        // The cached bytes must reach the byte array before it is read as text.
        w.getWriter().getBaseStream().flush();
        String text = bytes.toString(StandardCharsets.ISO_8859_1);
        StringBuilder counts = new StringBuilder();
        // In the tallies, all four items carry an /XYZ destination. First and Last each appear on
        // the outline root, A and A1, while Next and Prev each appear once, for the link between A
        // and B.
        for (String s : new String[] {"/Title \\(A1a\\)", "/Dest\\s+R /XYZ", "/First  R", "/Last  R", "/Next  R", "/Prev  R", "/Parent  R", "/Count"})
            counts.append(java.util.regex.Pattern.compile(s).matcher(text).results().count()).append(' ');
        assertEquals("1 4 3 3 1 1 6 4 ", counts.toString()); // the pages have a Parent each, the page tree a Count
    }

    static String save(PdfDocument doc) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        doc.save(out);
        // Without flush, cached bytes may not yet be in the array, and the text comes back short.
        out.flush();
        return bytes.toString(StandardCharsets.ISO_8859_1);
    }

    @Test
    void givesAndSavesThePagesOfADocument() throws Exception {
        ByteArrayImageInputStream stream = new ByteArrayImageInputStream(INFO);
        PdfDocument doc = new PdfDocument(stream);
        // get(1) is the second page: its frame is its zero-based index 1, and it reads from the
        // document's own input stream.
        PdfPage second = doc.getPages().get(1);
        assertTrue(doc.getPages().size() == 2 && second.getFrame() == 1 && second.getParent() == doc && second.getStream() == stream);
        // the header prefix and every number are hidden (PdfDocumentWriter stringTable[23], PdfIndentingWriter formats)
        assertTrue(save(doc).matches("1\\.7 obj<<   /Type /Catalog( {4}/(Pages|Outlines)  R){2} .*/Title \\(T\\).*/Info  R.*"));
    }
}
