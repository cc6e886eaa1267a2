/*
 * Feeds rows of alternating bar and space widths, bar first, to the interleaved and industrial 2
 * of 5 readers. decodeRow takes the element count, the widths and two ResultCollectors, and only
 * the front collector's results are asserted. encodeData is checked separately for its digit
 * conversion and its mod-10 check.
 */
package com.fennovex.barcodereader.inner;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** S1, S2: decode rows of bar/space widths (bar first). */
class TwoOfFiveReaderTest {

    private static final int T = 65535;

    // S1: Interleaved 2 of 5 "1234", narrow 2 px, wide 5 px: start, pair 1-2, pair 3-4, end.
    // Its digit patterns are hidden (patterns[] all ""), so the lookup of the first pair's bar
    // pattern misses at InterleavedTwoOfFiveReader.java:339-342, decodeRow returns at :145 and
    // no valid symbol can decode.
    @Test
    void interleavedValidSymbolStopsAtHiddenPatterns() {
        // 27 widths: 4 narrow start elements, then two pairs of 10 interleaved elements, then wide
        // bar, narrow space, narrow bar to end. In the first pair the bars 5,2,2,2,5 carry the 1
        // and the spaces 2,5,2,2,5 carry the 2.
        final int[] row = {2, 2, 2, 2, 5, 2, 2, 5, 2, 2, 2, 2, 5, 5, 5, 2, 5, 2, 2, 5, 2, 2, 2, 5, 5, 2, 2};
        final ResultCollector front = new ResultCollector();
        // The rear collector is a throwaway here; only emptiness of the front one is checked.
        new InterleavedTwoOfFiveReader(false, 10f).decodeRow(row.length, row, front, new ResultCollector());
        assertTrue(front.getResults().isEmpty());
    }

    // Equal widest elements need no pattern table: each tied digit reads as 65535. The reader
    // reuses its digit list, so every row handed on must stay as it was decoded. (The end pair
    // used to get the 767 offset instead of 512, so decodeRow dropped every such row at :186.)
    @Test
    void interleavedTiesDecodeAsTieDigits() {
        // One reader decodes both rows, so the reuse of its digit list is exercised; if the second
        // row overwrote the first's stored list, results.get(0) would no longer be four entries.
        final InterleavedTwoOfFiveReader reader = new InterleavedTwoOfFiveReader(false, 10f);
        final ResultCollector front = new ResultCollector();
        final ResultCollector rear = new ResultCollector();
        // 27 widths: start 2,2,2,2, twenty elements of width 3 making two pairs in which every
        // element ties, then end 5,2,2; each pair gives two tie digits, four in all.
        final int[] two = {2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 5, 2, 2};
        reader.decodeRow(two.length, two, front, rear);
        // 37 widths: the same start and end around thirty 3s, that is three pairs and six tie
        // digits.
        final int[] three = new int[37];
        Arrays.fill(three, 3);
        System.arraycopy(two, 0, three, 0, 4);
        System.arraycopy(two, 24, three, 34, 3);
        reader.decodeRow(three.length, three, front, rear);
        final List<List<Integer>> results = front.getResults();
        // Results arrive in the order of the decodeRow calls.
        assertEquals(Arrays.asList(T, T, T, T), results.get(0));
        assertEquals(Arrays.asList(T, T, T, T, T, T), results.get(1));
    }

    @Test
    void interleavedEncodeDataChecksModTen() {
        // The octal escapes make chars with values 1 to 7 and 0, and encodeData returns the
        // matching digit characters.
        final String data = "\1\2\3\4\5\6\7\0";
        // Under the usual mod-10 weighting, 1234567 gives (1+3+5+7)*3 + (2+4+6) = 60, so only 0
        // makes a multiple of ten; with checking on, a final 1 gives null, and with checking off
        // it passes through.
        assertEquals("12345670", new InterleavedTwoOfFiveReader(true, 10f).encodeData(data));
        assertNull(new InterleavedTwoOfFiveReader(true, 10f).encodeData("\1\2\3\4\5\6\7\1"));
        assertEquals("12345671", new InterleavedTwoOfFiveReader(false, 10f).encodeData("\1\2\3\4\5\6\7\1"));
    }

    // S2: the pattern codes are emptied (patternCodes = new int[]{} at
    // IndustrialTwoOfFiveReader.java:194), so decodeWidths misses at :150 for every row, and
    // encodeData stops at :159 on the hidden symbolStrings[1] ("".charAt(v)).
    @Test
    void industrialStopsAtEmptyTables() {
        final IndustrialTwoOfFiveReader reader = new IndustrialTwoOfFiveReader(10f);
        final int[] row = {10, 5, 10, 5, 5, 5, 10};
        final ResultCollector front = new ResultCollector();
        reader.decodeRow(row.length, row, front, new ResultCollector());
        assertTrue(front.getResults().isEmpty());
        // encodeData throws StringIndexOutOfBoundsException here instead of returning null, so the
        // failure reaches the caller.
        assertThrows(StringIndexOutOfBoundsException.class, () -> reader.encodeData("\3"));
    }
}
