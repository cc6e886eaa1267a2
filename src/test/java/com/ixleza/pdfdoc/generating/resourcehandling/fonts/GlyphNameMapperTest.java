package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.PdfObjectArray;
import com.ixleza.pdfdoc.midlevel.MLPdfName;

/**
 * J19: codes of a Differences array mapped to glyph names and Unicode and back; the delta and identity mappers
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
    void encodingDelta() {
        // Differences [65 /alpha /beta 200 /Euro] over a base mapping 65 /A 66 /B 67 /C
        GlyphNameMapper base = new CodePointGlyphNameMapper("WinAnsiEncoding", new int[] {65, 66, 67},
                new String[] {"A", "B", "C"});
        EncodingDeltaMapper delta = new EncodingDeltaMapper(null, base, new int[] {65, 66, 200},
                new String[] {"alpha", "beta", "Euro"});
        assertEquals("WinAnsiEncoding", delta.getBaseEncoding());
        assertEquals("MacRomanEncoding", new EncodingDeltaMapper("MacRomanEncoding", base, new int[] {65},
                new String[] {"alpha"}).getBaseEncoding());
        assertEquals(65, delta.getFirstChar());
        assertEquals(200, delta.getLastChar());
        PdfObjectArray differences = delta.buildDifferences();
        assertEquals(5, differences.size());
        assertEquals(65, differences.get(0));
        assertEquals(MLPdfName.fromString("beta"), differences.get(2));
        assertEquals(200, differences.get(3));
        // Codes outside the Differences go to the base mapper.
        assertEquals("C", delta.mapPdfCharToGlyphName('C'));
        assertEquals('C', delta.mapPdfCharToUnicode('C'));
        // Hidden reserved prefix (EncodingDeltaMapper.java:41 and :50) is "": every own name and every glyph
        // name carries it, so the own codes map to nothing and no name maps back to a code.
        assertNull(delta.mapPdfCharToGlyphName('A'));
        assertEquals("C", delta.mapPdfStringToUnicode("ABC\u00c8", PdfTextEncoding.SINGLE_BYTE));
        assertEquals(-1, delta.mapGlyphNameToPdfChar("Euro"));
        assertEquals(-1, delta.mapUnicodeToPdfChar('C'));
    }

    @Test
    void identity() {
        IdentityMapper identity = new IdentityMapper("Identity-H");
        assertEquals(0x4e2d, identity.mapUnicodeToPdfChar('\u4e2d'));
        assertEquals("ab", identity.mapPdfStringToUnicode("ab", PdfTextEncoding.DOUBLE_BYTE));
        assertThrows(PdfException.class, () -> identity.mapPdfCharToGlyphName('a'));
    }
}
