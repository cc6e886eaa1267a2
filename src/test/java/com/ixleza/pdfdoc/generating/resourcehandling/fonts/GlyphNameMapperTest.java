package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.ixleza.pdfdoc.PdfException;

/**
 * J19: codes of a Differences array mapped to glyph names and Unicode and back; the identity mapper
 */
class GlyphNameMapperTest {

    @Test
    void differencesBothWays() {
        // Differences [32 /space 65 /A /B 128 /Euro]
        GlyphNameMapper mapper = new CodePointGlyphNameMapper("WinAnsiEncoding", new int[] {32, 65, 66, 128},
                new String[] {"space", "A", "B", "Euro"});
        assertEquals(32, mapper.getFirstChar());
        assertEquals(128, mapper.getLastChar());
        assertEquals("WinAnsiEncoding", mapper.getBaseEncoding());
        assertEquals("B", mapper.mapPdfCharToGlyphName('B'));
        assertNull(mapper.mapPdfCharToGlyphName('C'));
        assertEquals(128, mapper.mapGlyphNameToPdfChar("Euro"));
        assertEquals(0x20ac, mapper.mapPdfCharToUnicode((char) 128));
        assertEquals(-1, mapper.mapPdfCharToUnicode('C'));
        assertEquals(128, mapper.mapUnicodeToPdfChar('\u20ac'));
        assertEquals(-1, mapper.mapUnicodeToPdfChar('C'));
        assertEquals("\u20acA B", mapper.mapPdfStringToUnicode("\u0080AC B", PdfTextEncoding.SINGLE_BYTE));
        assertEquals("\u20acB", mapper.mapPdfStringToUnicode("\u0000\u0080\u0000B", PdfTextEncoding.DOUBLE_BYTE));
        assertEquals("\u0000A\u0000\u0080", mapper.mapUnicodeToPdfString("A?\u20ac", PdfTextEncoding.DOUBLE_BYTE));
    }

    @Test
    void identity() {
        IdentityMapper identity = new IdentityMapper("Identity-H");
        assertEquals(0x4e2d, identity.mapUnicodeToPdfChar('\u4e2d'));
        assertEquals("ab", identity.mapPdfStringToUnicode("ab", PdfTextEncoding.DOUBLE_BYTE));
        assertThrows(PdfException.class, () -> identity.mapPdfCharToGlyphName('a'));
    }
}
