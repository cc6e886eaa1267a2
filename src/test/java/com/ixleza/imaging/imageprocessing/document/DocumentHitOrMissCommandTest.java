package com.ixleza.imaging.imageprocessing.document;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.IncompatiblePixelFormatException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.imageprocessing.filters.IntegerMatrix;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.licensing.IxlezaLicenseException;
import org.junit.jupiter.api.Test;
import org.objenesis.ObjenesisStd;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * C20 (hit-or-miss on 1-bit images) and C21 (border-removal result). Both constructors check the
 * licence, so the tests make the objects without running them and set the masks through the setters.
 */
class DocumentHitOrMissCommandTest {
    // isolated pixels at (1,1) and (5,7), a line (3..9, 3), a 3x3 block (12..14, 6..8)
    private static final String[] PICTURE = {
            "................",
            ".#..............",
            "................",
            "...#######......",
            "................",
            "................",
            "............###.",
            ".....#......###.",
            "............###.",
            "................"};
    private static final int[][] ISOLATED_FG = {{0, 0, 0}, {0, 1, 0}, {0, 0, 0}};
    private static final int[][] ISOLATED_BG = {{1, 1, 1}, {1, 0, 1}, {1, 1, 1}};
    private static final int[][] LINE_START_FG = {{0, 0, 0}, {0, 1, 1}, {0, 0, 0}};
    private static final int[][] LINE_START_BG = {{1, 1, 0}, {1, 0, 0}, {1, 1, 0}};

    private static DocumentHitOrMissCommand command(int[][] fg, int[][] bg) {
        DocumentHitOrMissCommand c = new ObjenesisStd().newInstance(DocumentHitOrMissCommand.class);
        c.setForegroundMask(new IntegerMatrix(fg));
        c.setBackgroundMask(new IntegerMatrix(bg));
        return c;
    }

    private static AtalaImage image(String[] rows) {
        AtalaImage img = new AtalaImage(rows[0].length(), rows.length, PixelFormat.PIXEL_1BPP_INDEXED);
        PixelAccessor pa = img.getPixelMemory().acquirePixelAccessor();
        for (int y = 0; y < rows.length; y++) {
            byte[] row = pa.acquireScanline(y);
            for (int x = 0; x < rows[y].length(); x++)
                if (rows[y].charAt(x) == '#')
                    row[x / 8] |= 0x80 >> (x % 8);
        }
        pa.dispose();
        return img;
    }

    private static boolean[][] bits(AtalaImage img) {
        boolean[][] b = new boolean[img.getHeight()][img.getWidth()];
        PixelAccessor pa = img.getPixelMemory().acquirePixelAccessor();
        for (int y = 0; y < b.length; y++) {
            byte[] row = pa.getReadOnlyScanline(y);
            for (int x = 0; x < b[y].length; x++)
                b[y][x] = (row[x / 8] & (0x80 >> (x % 8))) != 0;
        }
        pa.dispose();
        return b;
    }

    // erosion by hand: every in-image position under a 1 of the mask must be set
    private static boolean[][] erode(boolean[][] src, int[][] mask) {
        int h = src.length, w = src[0].length, c = mask.length / 2;
        boolean[][] out = new boolean[h][w];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                boolean hit = true;
                for (int j = 0; j < mask.length; j++)
                    for (int i = 0; i < mask.length; i++) {
                        int sx = x + i - c, sy = y + j - c;
                        if (mask[j][i] != 0 && sx >= 0 && sy >= 0 && sx < w && sy < h && !src[sy][sx])
                            hit = false;
                    }
                out[y][x] = hit;
            }
        return out;
    }

    private static List<String> hitOrMiss(int[][] fg, int[][] bg) {
        AtalaImage src = image(PICTURE);
        AtalaImage result = command(fg, bg).apply(src).getImage();
        assertNotSame(src, result);
        assertEquals(PixelFormat.PIXEL_1BPP_INDEXED, result.getPixelFormat());
        boolean[][] in = bits(src), inverted = new boolean[in.length][in[0].length];
        for (int y = 0; y < in.length; y++)
            for (int x = 0; x < in[0].length; x++)
                inverted[y][x] = !in[y][x];
        boolean[][] e1 = erode(in, fg), e2 = erode(inverted, bg), out = bits(result);
        List<String> hits = new ArrayList<String>();
        for (int y = 0; y < out.length; y++)
            for (int x = 0; x < out[0].length; x++) {
                assertEquals(e1[y][x] && e2[y][x], out[y][x], x + "," + y);
                if (out[y][x])
                    hits.add(x + "," + y);
            }
        return hits;
    }

    @Test
    void isolatedPixelsAndLineStart() {
        assertEquals(List.of("1,1", "5,7"), hitOrMiss(ISOLATED_FG, ISOLATED_BG));
        assertEquals(List.of("3,3"), hitOrMiss(LINE_START_FG, LINE_START_BG));
    }

    @Test
    void licenceAndMaskRules() {
        assertThrows(IxlezaLicenseException.class, DocumentHitOrMissCommand::new);
        DocumentHitOrMissCommand c = command(ISOLATED_FG, ISOLATED_BG);
        // the refusal messages are hidden strings (""): only the exception types are seen
        assertThrows(IllegalArgumentException.class, () -> c.setForegroundMask(new IntegerMatrix(new int[][]{{1, 1, 1}, {1, 1, 1}})));
        assertThrows(IllegalArgumentException.class, () -> c.setBackgroundMask(new IntegerMatrix(new int[][]{{1, 1}, {1, 1}})));
        assertThrows(IllegalArgumentException.class, () -> c.setBackgroundMask(null));
        c.setBackgroundMask(new IntegerMatrix(new int[][]{{1}}));
        assertThrows(IllegalArgumentException.class, () -> c.apply(image(PICTURE)));
        assertThrows(IncompatiblePixelFormatException.class,
                () -> command(ISOLATED_FG, ISOLATED_BG).apply(new AtalaImage(4, 4, PixelFormat.PIXEL_8BPP_GRAYSCALE)));
        assertThrows(IllegalArgumentException.class,
                () -> new ObjenesisStd().newInstance(DocumentHitOrMissCommand.class).apply(image(PICTURE)));
    }

    @Test
    void progressReportedAndCancel() {
        DocumentHitOrMissCommand c = command(ISOLATED_FG, ISOLATED_BG);
        List<Integer> steps = new ArrayList<Integer>();
        c.setProgress((sender, current, total) -> {
            assertSame(c, sender);
            steps.add(current);
            return false;
        });
        c.apply(image(PICTURE));
        assertEquals(List.of(0, 1, 2, 3), steps);
        c.setProgress((sender, current, total) -> current == 1);
        boolean[][] out = bits(c.apply(image(PICTURE)).getImage());
        for (boolean[] row : out)
            for (boolean b : row)
                assertFalse(b);
    }

    @Test
    void borderRemovalResults() {
        assertThrows(IxlezaLicenseException.class, BorderRemovalResults::new);
        BorderRemovalResults r = new ObjenesisStd().newInstance(BorderRemovalResults.class);
        r.setBorder(new Rectangle(2, 3, 40, 50));
        assertEquals(new Rectangle(2, 3, 40, 50), r.getBorder());
        assertThrows(IllegalArgumentException.class, () -> r.setBorder(null));
    }
}
