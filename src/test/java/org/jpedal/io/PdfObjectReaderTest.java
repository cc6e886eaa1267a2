/*
 * Tests PdfObjectReader on PDFs that PDFBox writes in memory: one page that fills a blue square,
 * saved with and without compression and with a user password. Each test opens the bytes through a
 * RandomAccessSource, walks from the catalog and page tree to the first page, and compares that
 * page's content with CONTENT after folding white space. The last two tests cover joining bytes
 * with an all-zero stream and copying a stream cut short by the end of the file.
 */
package org.jpedal.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.raw.PdfObject;
import org.junit.jupiter.api.Test;

/**
 * J17: PdfObjectReader on PDFs made with PDFBox (classic xref, xref stream with object streams,
 * Flate content, password encryption)
 */
class PdfObjectReaderTest {

    /**
     * The content that makePdf's calls write: blue fill colour, a 50 by 50 rectangle at 10,10,
     * then fill; white space is folded before comparing.
     */
    static final String CONTENT = "0 0 1 rg 10 10 50 50 re f";

    /** one page whose content stream (Flate, as PDFBox writes it) is CONTENT; Title in the info */
    static byte[] makePdf(final boolean compress, final String password) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            final PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.setNonStrokingColor(0f, 0f, 1f);
                cs.addRect(10, 10, 50, 50);
                cs.fill();
            }
            // A title is set so that the encryption of strings can be checked as well as streams.
            doc.getDocumentInformation().setTitle("Secret title");
            if (password != null) {
                final StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                doc.protect(policy);
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Compressed output writes an xref stream with object streams, while uncompressed
            // output writes a classic xref table.
            doc.save(out, compress ? CompressParameters.DEFAULT_COMPRESSION : CompressParameters.NO_COMPRESSION);
            return out.toByteArray();
        }
    }

    static PdfObjectReader open(final byte[] pdf, final String password) throws PdfException {
        final PdfObjectReader reader = new PdfObjectReader();
        // The password is set before open, so the reader has it when it opens an encrypted file.
        if (password != null) {
            reader.setPassword(password);
        }
        reader.open(new RandomAccessSource(pdf));
        return reader;
    }

    /** catalog, first page, and the joined content of the page */
    static PdfObject firstPage(final PdfObjectReader reader) throws PdfException {
        // locateObject with null returns the root catalog, which is then loaded before its entries
        // are read.
        final PdfObject root = reader.locateObject(null);
        reader.loadObject(root);
        assertEquals("Catalog", root.get("Type"));
        final PdfObject pages = root.getDictionary("Pages");
        // The first kid of the page tree.
        return (PdfObject) ((List<?>) pages.get("Kids")).get(0);
    }

    static String content(final PdfObjectReader reader, final PdfObject page) {
        // All content streams of the page are joined, and each run of white space is folded to a
        // single space.
        return new String(reader.readAllStreams(page)).replaceAll("\\s+", " ").trim();
    }

    @Test
    void classicXrefTableAndFlateContent() throws Exception {
        final byte[] pdf = makePdf(false, null);
        // ISO-8859-1 maps each byte to exactly one character, so the binary file can be searched
        // as text.
        assertTrue(new String(pdf, "ISO-8859-1").contains("\nxref"));
        final PdfObjectReader reader = open(pdf, null);
        final PdfObject page = firstPage(reader);
        assertEquals(CONTENT, content(reader, page));

        //the content stream itself: Flate filter undone
        final PdfObject contents = page.getDictionary("Contents");
        assertEquals("FlateDecode", contents.get("Filter"));
        // Read on its own, the single stream gives back the same text.
        assertEquals(CONTENT, new String(reader.readStreamData(contents, false, false, false, false, false, null)).replaceAll("\\s+", " ").trim());
        // The three characters after %PDF- in the header line are checked against 1.4.
        assertEquals("%PDF-1.4", "%PDF-" + reader.readHeaderLine().trim().substring(0, 3));
    }

    @Test
    void xrefStreamAndObjectStreams() throws Exception {
        final byte[] pdf = makePdf(true, null);
        final String text = new String(pdf, "ISO-8859-1");
        // Compressed output has object streams and an xref stream, and no classic xref keyword.
        assertTrue(text.contains("/ObjStm") && text.contains("/XRef") && !text.contains("\nxref"));
        final PdfObjectReader reader = open(pdf, null);
        final PdfObject page = firstPage(reader);
        assertEquals(CONTENT, content(reader, page));
        // The Title comes back from the Info dictionary as raw bytes.
        assertArrayEquals("Secret title".getBytes(), (byte[]) reader.getObject().getDictionary("Info").get("Title"));
    }

    @Test
    void passwordEncryptedStreamsAndStrings() throws Exception {
        final byte[] pdf = makePdf(false, "user");
        // The title text cannot be read in the encrypted file.
        assertTrue(!new String(pdf, "ISO-8859-1").contains("Secret title"));
        final PdfObjectReader reader = open(pdf, "user");
        final PdfObject page = firstPage(reader);
        // The status is 0 after opening with the right user password; the wrong-password test
        // below gets 2.
        assertEquals(0, reader.getCryptoStatus(null));
        assertEquals(CONTENT, content(reader, page));
        assertArrayEquals("Secret title".getBytes(), (byte[]) reader.getObject().getDictionary("Info").get("Title"));
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        final byte[] pdf = makePdf(true, "user");
        final PdfObjectReader reader = open(pdf, "wrong");
        // With the wrong password the reader still opens, but it fails on the first object lookup.
        assertThrows(PdfException.class, () -> reader.locateObject(null));
        assertEquals(2, reader.getCryptoStatus(null));
    }

    @Test
    void appendBytesStopsAtAllZeroStream() {
        //an all-zero second stream used to run the trim index below 0
        assertArrayEquals("ab ".getBytes(), PdfObjectReader.appendBytes("ab".getBytes(), new byte[]{0, 0}));
    }

    @Test
    void streamCopyStopsAtEndOfFile() throws Exception {
        //a stream cut short: no end tag, and less data than its length
        final PdfObjectReader reader = open("1 0 obj\n<< /Length 99 >>\nstream\nabc".getBytes(), null);
        final File file = File.createTempFile("stream", ".bin");
        file.deleteOnExit();
        // Copying 99 bytes from offset 0 must stop at the end of the data within the time limit,
        // leaving abc in the file.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> reader.writeStreamToFile(file, 0, 99));
        assertEquals("abc", Files.readString(file.toPath()));
        // The two-argument form copies up to the end of the stream and gives the same three bytes.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> reader.writeStreamToFile(file, 0));
        assertEquals("abc", Files.readString(file.toPath()));
    }
}
