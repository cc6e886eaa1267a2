/*
 * Exercises PdfDocumentWriter on fresh documents, on a document read back through DocumentReader,
 * with standard encryption, under document-descriptor rules and as an incremental update appended
 * to a file on disk. Output goes to memory through a MemoryCacheImageOutputStream. The writer's
 * base stream is flushed before the bytes are decoded as ISO-8859-1, so offsets kept in the xref
 * table index the text directly. Each writer gives out its own object numbers through getReference
 * and records offsets in its xref table. The tests walk that table to check that each used entry
 * finds the obj keyword one char after its offset.
 */
package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.pdfbox.pdmodel.encryption.StandardSecurityHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentWriterTest {
    /**
     * The smallest document here: a page tree holding two empty pages.
     */
    static Document twoPages() {
        Document doc = new Document();
        doc.setPages(new PageTree());
        doc.getPages().add(new PdfPage());
        doc.getPages().add(new PdfPage());
        return doc;
    }

    static String write(PdfDocumentWriter w, Document doc, java.io.ByteArrayOutputStream bytes) throws Exception {
        w.writeDocument(doc, true);
        // MemoryCacheImageOutputStream holds written data until flushed, so the bytes array would
        // be short without this.
        w.getWriter().getBaseStream().flush();
        return bytes.toString(StandardCharsets.ISO_8859_1);
    }

    @Test
    void writesDocument() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        ImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        PdfDocumentWriter w = new PdfDocumentWriter(out);
        DocumentInfo info = new DocumentInfo();
        info.setTitle("Two (pages)");
        w.setDocumentInformation(info);
        Document doc = twoPages();
        String text = write(w, doc, bytes);
        // catalog, page tree, two pages, info: numbers 1-5 after the free head, each written at a kept offset
        assertEquals(6, w.getXrefTable().getCount());
        // getReference gives the catalog the first number, 1.
        assertEquals(1, w.getReference(doc).getID());
        for (ObjectReference e : w.getXrefTable().getEntries()) {
            // Only entry 0 is free.
            assertEquals(e.getID() == 0, e.getIsFree());
            assertTrue(e.getIsFree() || e.getOffset() > 0 && text.startsWith("obj", (int) e.getOffset() + 1));
        }
        for (String s : new String[] {"/Type /Catalog", "/Pages  R", "/Type /Pages", "/Kids [ R  R ]", "/Count", "/Type /Page",
                "/Parent  R", "/Title (Two \\(pages\\))", "xref", " f n n n n n", "/Root  R", "/Size", "/Info  R"}) {
            assertTrue(text.contains(s), s);
        }
        // the numbers, line ends, header and keywords are printed through hidden formats and texts: nothing of them
        assertFalse(text.contains("%PDF") || text.contains("startxref") || text.contains("1 0 obj"));
    }

    @Test
    void writesWhatADocumentReadRefersTo() throws Exception {
        // Changes the read catalog's page mode, so the output must show /PageMode /UseOC. It also
        // fetches object 23 as a PdfFont before writing.
        DocumentReader reader = new DocumentReader(new com.ixleza.io.ByteArrayImageInputStream(ModelReaderTest.FILE));
        Document catalog = reader.getCatalog();
        catalog.setPageMode(PageMode.USE_OC);
        reader.getObject(23, 0, PdfFont.class);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        PdfDocumentWriter w = new PdfDocumentWriter(new MemoryCacheImageOutputStream(bytes));
        w.writeDocument(catalog, false);
        w.getWriter().getBaseStream().flush();
        String text = bytes.toString(StandardCharsets.ISO_8859_1);
        // every object is written once under the writer's numbers (the catalog at offset 0), and what the file's
        // references point to is among them: fonts by a category by reference, the descendant CID font
        assertEquals(w.getXrefTable().getEntries().stream().filter(e -> !e.getIsFree()).count(), text.split("endobj").length - 1);
        for (ObjectReference e : w.getXrefTable().getEntries()) {
            assertTrue(e.getIsFree() || e.getOffset() >= 0 && text.startsWith("obj", (int) e.getOffset() + 1));
        }
        for (String s : new String[] {"/BaseFont /Arial", "/Subtype /CIDFontType2", "/Ordering (Japan1)", "/PageMode /UseOC", "/Subtype /Circle",
                "/Names [(First) ", "(Second2) ", "/Second ", "R /FitH "}) {
            assertTrue(text.contains(s), s);
        }
        // enumName turns the constant MM_TYPE1 into the PDF subtype name MMType1, not a plain
        // change of case.
        assertEquals("MMType1", ObjectSerializer.enumName(PdfFontSubtype.MM_TYPE1));
    }

    @Test
    void encryptsWithStandardHandler() throws Exception {
        byte[] id = "0123456789abcdef".getBytes(StandardCharsets.ISO_8859_1);
        PdfTrailer trailer = new PdfTrailer();
        trailer.setID(new byte[][] {id, id});
        EncryptionSettings s = new EncryptionSettings();
        s.setR(3);
        s.setLength(128);
        s.setP(java.util.EnumSet.of(Permission.PRINT, Permission.RESERVED));
        EncryptionKeys.computeEncryptionKeys("owner", "user", s, trailer);
        // PDFBox's StandardSecurityHandler recomputes O, U and the key from the same inputs for
        // revision 3 and a 16-byte key. Agreement ties EncryptionKeys to the standard algorithm.
        StandardSecurityHandler h = new StandardSecurityHandler();
        assertArrayEquals(h.computeOwnerPassword(bytes("owner"), bytes("user"), 3, 16), s.getO());
        byte[] u = h.computeUserPassword(bytes("user"), s.getO(), s.getP(), id, 3, 16, true);
        // Only the first 16 bytes of U are compared; for revision 3 the remaining 16 are arbitrary
        // padding.
        assertArrayEquals(java.util.Arrays.copyOf(u, 16), java.util.Arrays.copyOf(s.getU(), 16));
        assertArrayEquals(h.computeEncryptedKey(bytes("user"), s.getO(), s.getU(), null, null, s.getP(), id, 3, 16, true, false), s.getKey());

        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        PdfDocumentWriter w = new PdfDocumentWriter(new MemoryCacheImageOutputStream(bytes));
        // setPassword takes the user password first, the reverse of computeEncryptionKeys.
        w.setPassword("user", "owner");
        DocumentInfo info = new DocumentInfo();
        info.setTitle("Secret");
        w.setDocumentInformation(info);
        String text = write(w, twoPages(), bytes);
        EncryptionSettings enc = w.getEncryption();
        assertEquals(-4, enc.getP());
        assertEquals(2, enc.getV());
        assertArrayEquals(h.computeOwnerPassword(bytes("owner"), bytes("user"), 3, 16), enc.getO());
        // The title is encrypted under the info object's own reference. The expected hex is
        // therefore rebuilt from w.getReference(info) and searched for in the written text.
        String hex = RawBytes.toPdfString(enc.crypt(bytes("Secret"), w.getReference(info)), true);
        assertTrue(text.contains("/Title " + hex), text);
        assertTrue(text.contains("/Encrypt  R"));
        // the security handler's name (PdfDocumentWriter stringTable[22]) is hidden: the Filter entry is empty
        assertEquals("", enc.getFilter());
    }

    @Test
    void appliesDescriptorRules() throws Exception {
        // A 1.4 descriptor with colour-profile enforcement. The duplex viewer preference needs a
        // later version, so writing with the default mismatch action throws.
        DocumentDescriptor d14 = new DocumentDescriptor(1.4);
        d14.setEnforceColorProfileSettings(true);
        Document doc = twoPages();
        doc.setViewerPreferences(new ViewerPreferences());
        doc.getViewerPreferences().setDuplex(MLDuplexMode.DUPLEX_FLIP_LONG_EDGE);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        PdfDocumentWriter w = new PdfDocumentWriter(new MemoryCacheImageOutputStream(bytes), d14);
        assertThrows(IllegalArgumentException.class, () -> w.writeDocument(doc, true));
        PdfDocumentWriter rewrite = new PdfDocumentWriter(new MemoryCacheImageOutputStream(new java.io.ByteArrayOutputStream()), d14);
        // REWRITE raises the version instead of refusing, and the duplex preference brings it to
        // 1.7.
        rewrite.setVersionMismatchAction(VersionMismatchAction.REWRITE);
        rewrite.writeDocument(doc, true);
        assertEquals(1.7, rewrite.getVersion());

        // the first RGB or CMYK space becomes the global one, the other is refused; others throw (message hidden)
        assertTrue(w.areColorSettingsAcceptable(ColorSpaceType.DEVICE_RGB));
        assertFalse(w.areColorSettingsAcceptable(ColorSpaceType.DEVICE_CMYK));
        assertEquals(ColorSpaceType.DEVICE_RGB, w.getGlobalColorspace());
        assertFalse(w.areColorSettingsAcceptable(ColorSpaceType.NONE));
        assertThrows(com.ixleza.pdfdoc.PdfException.class, () -> w.areColorSettingsAcceptable(ColorSpaceType.CAL_RGB));
        // Without a descriptor there is no enforcement, and CAL_RGB is accepted.
        assertTrue(new PdfDocumentWriter(new MemoryCacheImageOutputStream(bytes)).areColorSettingsAcceptable(ColorSpaceType.CAL_RGB));

        DocumentDescriptor pdfa = new DocumentDescriptor(1.7);
        // Info must match XMP, and the output intent must become an ICC colour space. The writer
        // then emits an OutputIntents array and an XML metadata stream carrying the info title.
        pdfa.setPdfDocumentInformationMustMatchXMP(true);
        pdfa.setMakeOutputIntentAnICCColorSpace(true);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        PdfDocumentWriter a = new PdfDocumentWriter(new MemoryCacheImageOutputStream(out), pdfa);
        a.setGlobalColorspace(ColorSpaceType.DEVICE_RGB);
        // The provider is given the global colour space; naming the intent after cs.nameString()
        // lets the text check see DeviceRGB.
        a.setOutputIntentProvider(cs -> {
            OutputIntent oi = new OutputIntent();
            oi.setOutputConditionIdentifier(cs.nameString());
            return oi;
        });
        DocumentInfo info = new DocumentInfo();
        info.setTitle("T1");
        a.setDocumentInformation(info);
        String text = write(a, twoPages(), out);
        assertTrue(text.contains("/OutputIntents [<<") && text.contains("/OutputConditionIdentifier (DeviceRGB)"), text);
        assertTrue(text.contains("/Subtype /XML") && text.contains("<dc:title><rdf:Alt><rdf:li xml:lang=\"x-default\">T1<"));
    }

    @Test
    void appendsIncrementalUpdate(@TempDir Path dir) throws Exception {
        // Copies the bytes to disk so that the writer can append past the old end of the file.
        File file = dir.resolve("a.pdf").toFile();
        Files.write(file.toPath(), ModelReaderTest.FILE);
        long oldLength = file.length();
        // One FileImageOutputStream serves both sides, since an ImageOutputStream can also be
        // read. The reader parses the existing file and the writer extends it.
        try (ImageOutputStream io = new FileImageOutputStream(file)) {
            DocumentReader r = new DocumentReader(io);
            // Passing r's xref table lets the writer reuse the numbers and references already in
            // the file.
            PdfDocumentWriter w = new PdfDocumentWriter(io, r.getXrefTable());
            // Starts a new section chained to the file's table (getNext returns it below), so only
            // new objects are listed in it.
            w.addNewXrefTable();
            DocumentInfo info = new DocumentInfo();
            info.setTitle("Updated");
            w.setDocumentInformation(info);
            ObjectReference infoRef = w.getReference(info);
            // Writes the new info and this section's xref stream after the old end, each at an
            // offset recorded in the new section.
            w.appendNewObjects(r);
            // the new section holds the info (next number after the file's Size 26) and the xref stream, not object 0
            assertEquals(26, infoRef.getID());
            assertTrue(infoRef.getOffset() >= oldLength);
            assertEquals(28, w.getXrefTable().getCount());
            assertEquals(java.util.List.of(26, 27), w.getXrefTable().getEntries().stream().map(ObjectReference::getID).toList());
            assertTrue(w.getXrefOffset() > infoRef.getOffset());
            assertSame(r.getXrefTable(), w.getXrefTable().getNext());
            // Objects already in the file keep their numbers: the read catalog is still 1.
            assertEquals(1, w.getReference(r.getCatalog()).getID());
        }
        // Only the appended tail is checked, from the old length on.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).substring((int) oldLength);
        for (String s : new String[] {"/Title (Updated)", "/Type /XRef", "/Root  R", "/Info  R", "/Prev", "/ID [("}) {
            assertTrue(text.contains(s), s);
        }
        // the permanent first part of the file's ID is kept, the second is new
        String id = new String(new byte[] {0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x99, (byte) 0xaa, (byte) 0xbb,
                (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff}, StandardCharsets.ISO_8859_1);
        // With limit -1 split keeps trailing empty pieces, so pieces minus one is the exact number
        // of times this literal occurs: once.
        assertEquals(1, text.split(java.util.regex.Pattern.quote("(" + id + ")"), -1).length - 1, text);
        // no "startxref" reaches the file (PdfDocumentWriter stringTable[4]): a reader still finds the old section
        assertNull(new DocumentReader(new com.ixleza.io.ByteArrayImageInputStream(Files.readAllBytes(file.toPath()))).getTrailer().getInfo());
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
