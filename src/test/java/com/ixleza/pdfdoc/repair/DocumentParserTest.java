package com.ixleza.pdfdoc.repair;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfParseException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

class DocumentParserTest {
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

    static byte[] repair(String file, List<Object> seen) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        new DocumentParser().parseDocument(new ByteArrayImageInputStream(file.getBytes(StandardCharsets.ISO_8859_1)),
                out, e -> seen.add(e.getFileObj()), new ArrayList<InvalidRange>());
        out.close();
        return bytes.toByteArray();
    }

    @Test
    void rebuildsTheCrossReferenceTableOfATruncatedFile() throws Exception {
        List<Object> seen = new ArrayList<>();
        byte[] repaired = repair(FILE, seen);
        String text = new String(repaired, StandardCharsets.ISO_8859_1);
        assertEquals(6, seen.size());
        Matcher m = Pattern.compile("(\\d{10}) 00000 n").matcher(text.substring(text.lastIndexOf("\nxref\n")));
        int id = 1;
        while (m.find()) {
            assertTrue(text.startsWith(id++ + " 0 obj", Integer.parseInt(m.group(1))));
        }
        assertEquals(6, id);
        assertTrue(text.contains("trailer\n<< /Size 6 /Root 1 0 R >>"));
        try (PDDocument doc = Loader.loadPDF(repaired)) {
            assertEquals(1, doc.getNumberOfPages());
            assertEquals("Repaired", new PDFTextStripper().getText(doc).trim());
        }
    }

    @Test
    void stopsInATruncatedStream() {
        // RepairHandler's own "stream" operator, which would end the data at the cut, is registered under a hidden
        // key (RepairHandler.java:133, STRINGS[5] = ""), so the parser's plain operator runs and throws at
        // ParserContext.java:145 (findStreamEnd) when no "endstream" follows.
        String cut = FILE.substring(0, FILE.indexOf("(Repaired)"));
        assertThrows(PdfParseException.class, () -> repair(cut, new ArrayList<>()));
    }

    @Test
    void pdfRepairStopsRereadingItsOutput() throws Exception {
        // PdfRepair rereads the rebuilt file (PdfRepair.java:165, new PdfDocument(out)): the hidden "xref" keyword of
        // a classic section stops it (PdfFileParser.java:141, thrown at :264)
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        assertThrows(PdfParseException.class, () -> PdfRepair.repairDocument(new ByteArrayImageInputStream(FILE.getBytes(StandardCharsets.ISO_8859_1)), out, false));
        out.close();
        assertTrue(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1).contains("trailer\n<< /Size 6 /Root 1 0 R >>"));
    }
}
