/*
 * Builds small PDF files in memory whose only cross-reference section is a Flate stream.
 * DocumentReader reads them back, and the tests check trailer, info, indirect objects, streams and
 * name-tree access. Other inputs show how reading fails: files written by PDFBox, truncated data,
 * a broken xref stream and an encrypted file opened without a password. The pdf helper writes
 * objects 1 to n-1 in order and records each offset. It then appends the xref stream as object n,
 * with startxref pointing at it, so every built file shares one layout. PdfStackParser is also
 * driven directly on raw syntax.
 */
package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfParseException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Deflater;

import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;

class DocumentReaderTest {
    /**
     * Deflates with the default zlib wrapper and returns the bytes as ISO-8859-1 chars, so the
     * compressed data survives unchanged in a file built with a StringBuilder.
     */
    static String flate(byte[] data) {
        Deflater d = new Deflater();
        d.setInput(data);
        d.finish();
        // The buffer leaves 64 bytes of room for small inputs that grow when compressed. deflate
        // returns how many bytes it wrote, and only those are kept.
        byte[] buf = new byte[data.length + 64];
        return new String(buf, 0, d.deflate(buf), StandardCharsets.ISO_8859_1);
    }

    static byte[] latin1(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A PDF of objects 1, 2, ... whose cross-reference section is a Flate stream with the PNG Up predictor. */
    static byte[] pdf(String trailer, String... objs) {
        // The second line is a comment of two chars above 127, which marks the file as binary.
        StringBuilder f = new StringBuilder("%PDF-1.5\n%\u00e2\u00e3\n");
        // n is the xref stream's own object number, one past the last given object. Size is n + 1
        // because entry 0 is the free head.
        int n = objs.length + 1;
        // Six bytes per entry for W [1 4 1]: type, four offset bytes, generation. Row 0 stays all
        // zero for object 0.
        byte[] raw = new byte[(n + 1) * 6];
        for (int i = 1; i <= n; i++) {
            int off = f.length();
            // A type 1 entry with the offset big-endian in bytes two to five. Object 1 follows the
            // 13-char header, so its row is {1, 0, 0, 0, 13, 0}.
            byte[] row = {1, 0, (byte) (off >> 16), (byte) (off >> 8), (byte) off, 0};
            System.arraycopy(row, 0, raw, i * 6, 6);
            // When i == n only the offset is recorded; it is where the xref stream object itself
            // is appended below.
            if (i < n) {
                f.append(i).append(" 0 obj\n").append(objs[i - 1]).append("\nendobj\n");
            }
        }
        ByteArrayOutputStream predicted = new ByteArrayOutputStream();
        // Applies the PNG Up predictor by hand, which Predictor 12 with Columns 6 tells the reader
        // to undo. Each row gets filter byte 2 and stores every byte minus the byte above it, with
        // zeros above row 0. For example, offsets 13 and 50 in rows 1 and 2 store 13 and then 37.
        for (int i = 0; i <= n; i++) {
            predicted.write(2);
            for (int k = 0; k < 6; k++) {
                // write keeps the low 8 bits, so a negative difference wraps modulo 256 as the
                // predictor expects.
                predicted.write(raw[i * 6 + k] - (i == 0 ? 0 : raw[i * 6 - 6 + k]));
            }
        }
        String data = flate(predicted.toByteArray());
        int xref = f.length();
        // The caller's trailer entries go into the xref stream dictionary, since a cross-reference
        // stream also serves as the trailer. Length is the char count of the Latin-1 data, which
        // equals its byte count.
        f.append(n).append(" 0 obj\n<< /Type /XRef /Size ").append(n + 1).append(" /W [1 4 1] ").append(trailer)
                .append(" /Filter /FlateDecode /DecodeParms << /Predictor 12 /Columns 6 >> /Length ").append(data.length())
                .append(" >>\nstream\n").append(data).append("\nendstream\nendobj\nstartxref\n").append(xref).append("\n%%EOF\n");
        return latin1(f.toString());
    }

    /**
     * Objects are numbered 1 to 8 in order, so the xref stream becomes object 9 with Size 10.
     * Object 4's Length points at object 8, and the page's font at object 5.
     */
    static final byte[] SAMPLE = pdf("/Root 1 0 R /Info 6 0 R",
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792.5] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length 8 0 R /Filter /FlateDecode >>\nstream\n" + flate(latin1("BT /F1 12 Tf (Hi) Tj ET")) + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Title (Hello \\(World\\)) /Author <FEFF00C4006C> /CreationDate (D:20240102030405+01'00') /Trapped /True >>",
            "<< /Names [(a) 3 0 R] >>",
            Integer.toString(flate(latin1("BT /F1 12 Tf (Hi) Tj ET")).length()));

    @Test
    void readsXrefStreamFile() throws Exception {
        DocumentReader reader = new DocumentReader(new ByteArrayImageInputStream(SAMPLE));
        // The version is taken from the header line.
        assertEquals(1.5, reader.getVersion());
        PdfTrailer trailer = reader.getTrailer();
        assertEquals(10, trailer.getSize());
        assertEquals("Hello (World)", trailer.getInfo().getTitle());
        // The hex Author starts with a FEFF byte-order mark, so the rest is read as UTF-16BE: two
        // chars.
        assertEquals("\u00c4l", trailer.getInfo().getAuthor());
        assertEquals(TrappedValue.TRUE, trailer.getInfo().getTrapped());
        assertEquals("2024-01-02T02:04:05.000Z", trailer.getInfo().getCreationDate().toDateTime(org.joda.time.DateTimeZone.UTC).toString());
        assertEquals(new PdfName("Catalog"), ((PdfDictionary) reader.getObject(1, 0, PdfDictionary.class)).get("Type"));
        // getCatalog returns the same instance on each call.
        assertSame(reader.getCatalog(), reader.getCatalog());
        assertNotNull(reader.getXrefEntry(reader.getCatalog()));

        PdfDictionary page = (PdfDictionary) reader.getObject(3, 0, PdfObject.class);
        // MediaBox is direct here; the fractional 792.5 shows that real numbers keep their
        // fraction.
        PdfArray box = page.getAndDereference(PdfArray.class, reader, "MediaBox", null);
        assertEquals(792.5, ((PdfNumber) box.get(3)).getValue());
        PdfPage midPage = (PdfPage) reader.getObject(3, 0, PdfPage.class);
        // The font resource is a reference to object 5 and must be dereferenced before its
        // BaseFont can be read.
        assertEquals(new PdfName("Helvetica"), ((PdfDictionary) reader.dereferenceFileObjectIfNeeded(
                (PdfObject) midPage.getResource(ResourceType.FONT, "F1"))).get("BaseFont"));
        PdfIndirectObject contentsRef = (PdfIndirectObject) page.get("Contents");
        // The stream's Length is the indirect 8 0 R, so reading it takes a second lookup before
        // the Flate data can be decoded.
        EmbeddedStream contents = (EmbeddedStream) reader.getObject(contentsRef.getId(), 0, EmbeddedStream.class);
        assertEquals("BT /F1 12 Tf (Hi) Tj ET", new String(contents.buildDecodableStream().toByteArray(), StandardCharsets.ISO_8859_1));
        // An object number that is not in the table yields null rather than an exception.
        assertNull(reader.getObject(42, 0, PdfObject.class));

        // NameTreeNode's keys (Kids, Names, Limits) are hidden: the Names array is never found.
        NameTreeNode node = new NameTreeNode((PdfObject) reader.getObject(7, 0, PdfObject.class));
        assertNull(node.getNames());
        assertFalse(node.getIsRootNode() || node.getIsLeafNode() || node.getIsIntermediateNode());
    }

    @Test
    void otherFilesStop() throws Exception {
        // PDFBox saves the same one-page document twice: once with its default settings and once
        // with NO_COMPRESSION, which gives a classic xref table.
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage());
        ByteArrayOutputStream compressed = new ByteArrayOutputStream(), classic = new ByteArrayOutputStream();
        doc.save(compressed);
        doc.save(classic, CompressParameters.NO_COMPRESSION);
        doc.close();
        // objects in object streams: XrefTable.getObjectById asks Charset.forName of a hidden name
        DocumentReader reader = new DocumentReader(new ByteArrayImageInputStream(compressed.toByteArray()));
        // An entry with a stream ID of 0 or more lives inside an object stream, and the first such
        // entry is enough.
        ObjectReference inStream = reader.getXrefTable().getEntries().stream().filter(r -> r.getStreamID() >= 0).findFirst().get();
        assertThrows(java.nio.charset.IllegalCharsetNameException.class, () -> reader.getObject(inStream.getID(), 0, PdfObject.class));
        // a classic xref table: PdfFileParser.findStartXrefOffset looks for a hidden keyword
        assertThrows(PdfParseException.class, () -> new DocumentReader(new ByteArrayImageInputStream(classic.toByteArray())));
        // truncated before startxref
        assertThrows(PdfParseException.class, () -> new DocumentReader(new ByteArrayImageInputStream(Arrays.copyOf(SAMPLE, 400))));
        // a cross-reference stream that does not parse
        assertThrows(PdfParseException.class, () -> new DocumentReader(new ByteArrayImageInputStream(pdf("/X true"))));
    }

    @Test
    void opensEncryptedFileWithEitherPassword() {
        // The keys are derived from this ID, so the file's trailer must carry the same ID for the
        // reader to reach the same key.
        byte[] id = latin1("0123456789abcdef");
        PdfTrailer t = new PdfTrailer();
        t.setID(new byte[][] {id, id});
        EncryptionSettings s = new EncryptionSettings();
        s.setV(2);
        s.setR(3);
        s.setLength(128);
        s.setP(java.util.EnumSet.allOf(Permission.class));
        // Fills O, U and the file key on s from both passwords. Note the owner-then-user order of
        // the arguments.
        EncryptionKeys.computeEncryptionKeys("own", "usr", s, t);
        // The title is encrypted under object 3's reference because the Info dictionary is object
        // 3 in the file built below.
        String title = RawBytes.toPdfString(s.crypt(latin1("Secret"), new ObjectReference(3, 0, 0)), true);
        byte[] file = pdf("/Root 1 0 R /Info 3 0 R /Encrypt 4 0 R /ID [<30313233343536373839616263646566> <30313233343536373839616263646566>]",
                "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [] /Count 0 >>", "<< /Title " + title + " >>",
                "<< /Filter /Standard /V 2 /R 3 /Length 128 /P -4 /O " + RawBytes.toPdfString(s.getO(), true) + " /U "
                        + RawBytes.toPdfString(s.getU(), true) + " >>");
        // Either the user or the owner password opens the file and decrypts the title. Without a
        // password the constructor throws.
        assertEquals("Secret", new DocumentReader(new ByteArrayImageInputStream(file), "usr").getTrailer().getInfo().getTitle());
        assertEquals("Secret", new DocumentReader(new ByteArrayImageInputStream(file), "own").getTrailer().getInfo().getTitle());
        assertThrows(com.ixleza.pdfdoc.PdfException.class, () -> new DocumentReader(new ByteArrayImageInputStream(file)));
    }

    /**
     * Puts the Latin-1 bytes of syntax under a PdfStackParser, for tests that need no file around
     * the tokens.
     */
    static PdfStackParser parser(String syntax) {
        return new PdfStackParser(null, new ByteArrayImageInputStream(latin1(syntax)));
    }

    @Test
    void stackParsesSyntax() {
        // Parsed objects go onto a stack in the order read, so pop gives the obj definition first
        // and the dictionary second. The input covers a comment, negative and leading-dot numbers,
        // escapes including octal, an odd-length hex string, a nested dictionary, a reference and
        // a # escape in a name.
        PdfStackParser p = parser("% comment\n<< /A -1 /B [2 .5 (a\\(b\\)\\101\\n) <41 42 4> (c\\)\nd\\b)] /C << /D 4 0 R >> /N#41me null >> 7 0 obj (x) endobj");
        assertTrue(p.run());
        PdfIndirectObject def = (PdfIndirectObject) p.pop();
        assertEquals(7, def.getId());
        assertEquals("x", ((PdfLiteralString) def.getObject(null)).getValue());
        PdfDictionary d = (PdfDictionary) p.pop();
        assertEquals(-1, ((PdfNumber) d.get("A")).getIValue());
        PdfArray b = (PdfArray) d.get("B");
        assertEquals(0.5, ((PdfNumber) b.get(1)).getValue());
        assertEquals("a(b)A\n", ((PdfLiteralString) b.get(2)).getValue());
        // In <41 42 4> the lone final digit is padded with a zero, giving 0x40.
        assertArrayEquals(new byte[] {0x41, 0x42, 0x40}, ((HexCodec) b.get(3)).getData());
        assertEquals("c)\nd\b", ((PdfLiteralString) b.get(4)).getValue()); // escapes do not end it at a line break
        assertEquals(4, ((PdfIndirectObject) ((PdfDictionary) d.get("C")).get("D")).getId());
        // The #41 escape is replaced by its character, so the key is NAme.
        assertEquals(PdfObjectType.NULL, d.get("NAme").getType());
        // Both pops emptied the stack, so nothing stray was left behind.
        assertEquals(0, p.depth());
        // unbalanced and unknown syntax
        assertThrows(PdfParseException.class, () -> parser("1 ]").run());
        assertThrows(PdfParseException.class, () -> parser("<< /A >>").run());
        // true and false are compared with hidden strings in PdfObject.fromToken: the parser stops there
        PdfStackParser bool = parser("[true]");
        // run reports false, and the mark pushed for [ is still on top because the array was never
        // closed.
        assertFalse(bool.run());
        assertEquals(PdfObjectType.MARK, bool.pop().getType());
    }
}
