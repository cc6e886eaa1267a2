package com.ixleza.pdfdoc;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.io.ByteArrayImageInputStream;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PdfDocumentTest {
    /** Objects 1, 2, ... and a cross-reference stream (W [1 4 1], no filter) as the last object. */
    static byte[] pdf(String... objs) {
        StringBuilder f = new StringBuilder("%PDF-1.5\n");
        StringBuilder rows = new StringBuilder("\0\0\0\0\0\0");
        for (int i = 1; i <= objs.length; i++) {
            int off = f.length();
            rows.append((char) 1).append((char) 0).append((char) (off >> 16)).append((char) (off >> 8)).append((char) (off & 255)).append((char) 0);
            f.append(i).append(" 0 obj\n").append(objs[i - 1]).append("\nendobj\n");
        }
        int n = objs.length + 1, xref = f.length();
        rows.append((char) 1).append((char) 0).append((char) (xref >> 16)).append((char) (xref >> 8)).append((char) (xref & 255)).append((char) 0);
        f.append(n).append(" 0 obj\n<< /Type /XRef /Size ").append(n + 1).append(" /W [1 4 1] /Root 1 0 R /Length ")
                .append(rows.length()).append(" >>\nstream\n").append(rows).append("\nendstream\nendobj\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return f.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    void givesThePagesOfADocument() {
        ByteArrayImageInputStream stream = new ByteArrayImageInputStream(pdf(
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 5 0 R >>",
                "<< /Type /Page /Parent 2 0 R >>",
                "<< /Type /Page /Parent 2 0 R >>",
                "2"));
        PdfDocument doc = new PdfDocument(stream);
        assertEquals(2, doc.getPages().size());
        PdfPage second = doc.getPages().get(1);
        assertEquals(1, second.getFrame());
        assertSame(doc, second.getParent());
        assertSame(stream, second.getStream());
    }
}
