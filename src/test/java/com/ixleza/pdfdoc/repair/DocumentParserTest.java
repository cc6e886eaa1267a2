/*
 * Checks that DocumentParser rebuilds the objects of a damaged PDF that is held in a string.
 * repair() turns the text into bytes, runs parseDocument into an in-memory image output stream,
 * and returns what was written; its callback collects every object the parser reports. FILE mixes
 * valid objects, a stale cross-reference section, a second definition of object 4 and an object 6
 * that never ends. The tests check what survives the parse, that a stream cut before its end
 * throws, and that PdfRepair.repairDocument throws on the same input.
 */
package com.ixleza.pdfdoc.repair;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfParseException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.jupiter.api.Test;

class DocumentParserTest {
    /**
     * The length of CONTENT is spliced into the /Length of the second object 4, so editing this
     * text keeps that dictionary consistent with its stream.
     */
    static final String CONTENT = "BT /F1 12 Tf 72 700 Td (Repaired) Tj ET";
    // objects 1-5 with a stale cross-reference section in the middle (wrong offsets), then object 4 again
    static final String FILE = "%PDF-1.4\n"
            + "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n"
            + "2 0 obj\n<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n"
            + "xref\n0 3\n0000000000 65535 f \n0000000999 00000 n \n0000000998 00000 n \n"
            + "trailer\n<< /Size 3 /Root 1 0 R >>\nstartxref\n77\n%%EOF\n"
            + "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
            + " /Resources << /Font << /F1 5 0 R >> >> >>\nendobj\n"
            + "4 0 obj\n<< /Length 3 >>\nstream\nold\nendstream\nendobj\n"
            + "5 0 obj\n<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>\nendobj\n"
            + "4 0 obj\n<< /Length " + CONTENT.length() + " >>\nstream\n" + CONTENT + "\nendstream\nendobj\n"
            + "6 0 obj\n<< /Title (cut here";

    /**
     * ISO-8859-1 maps each char to exactly one byte, so positions in FILE equal byte offsets in
     * the input. The callback stores e.getFileObj() for each reported object. The final
     * InvalidRange list is created fresh and never inspected.
     */
    static byte[] repair(String file, List<Object> seen) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        new DocumentParser().parseDocument(new ByteArrayImageInputStream(file.getBytes(StandardCharsets.ISO_8859_1)),
                out, e -> seen.add(e.getFileObj()), new ArrayList<InvalidRange>());
        // Closing flushes the cached image stream into bytes; reading the array before this could
        // return fewer bytes than were written.
        out.close();
        return bytes.toByteArray();
    }

    @Test
    void recoversTheObjectsOfATruncatedFile() throws Exception {
        // the last definition of each number, in number order; the stale section and the cut object are left out.
        // No header, cross-reference table or trailer: those are the writer's hidden texts (PdfDocumentWriter)
        List<Object> seen = new ArrayList<>();
        String text = new String(repair(FILE, seen), StandardCharsets.ISO_8859_1);
        // Six reports arrive even though only five object numbers reach the output text, so the
        // callback count and the written objects differ.
        assertEquals(6, seen.size());
        assertTrue(text.startsWith("1 0 obj"));
        // at starts at -1 so object 1, which must sit at position 0, passes the first comparison.
        int at = -1;
        // Each first occurrence must lie after the previous one, which proves that the objects are
        // written in ascending number order.
        for (int id = 1; id <= 5; id++) {
            assertTrue(text.indexOf(id + " 0 obj") > at);
            at = text.indexOf(id + " 0 obj");
        }
        // The absence of "old" shows that the later definition of object 4 replaced the earlier
        // one rather than being appended beside it.
        assertTrue(text.contains(CONTENT) && !text.contains("old") && !text.contains("xref") && !text.contains("cut here"));
    }

    @Test
    void stopsInATruncatedStream() {
        // RepairHandler's own "stream" operator, which would end the data at the cut, is registered under a hidden
        // key (RepairHandler.java:133, STRINGS[5] = ""), so the parser's plain operator runs and throws at
        // ParserContext.java:145 (findStreamEnd) when no "endstream" follows.
        String cut = FILE.substring(0, FILE.indexOf("(Repaired)"));
        // A fresh list is passed because this test asserts nothing about the reported objects.
        assertThrows(PdfParseException.class, () -> repair(cut, new ArrayList<>()));
    }

    @Test
    void pdfRepairStopsRereadingItsOutput() throws Exception {
        // PdfRepair rereads its output (PdfRepair.java:165, new PdfDocument(out)), which has no header (the writer's
        // hidden text): no version, PdfFileParser.java:64
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        // The stream is closed only when assertThrows returns normally; a failed assertion leaves
        // it open.
        assertThrows(PdfParseException.class, () -> PdfRepair.repairDocument(new ByteArrayImageInputStream(FILE.getBytes(StandardCharsets.ISO_8859_1)), out, false));
        out.close();
    }
}
