/*
 * Builds a 60x40 ARGB gradient, encodes it through PngEncoder with compression off, and checks
 * PngCompressor's file and stream forms against it. Output must be smaller and decode to the same
 * pixels, and input that is already compact must come back byte for byte. Input that is not an
 * image must throw IOException without writing anything. The command-line entry point is checked
 * only to fail before it touches its input file.
 */
package com.fenrevia.image.png;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** C1: lossless PNG recompression, command line and API. */
class PngCompressorTest {
    /**
     * JUnit makes and deletes this directory for each test, so files never carry over between
     * tests.
     */
    @TempDir
    Path dir;

    private static BufferedImage image() {
        final BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = img.createGraphics();
        // The gradient runs from opaque red to blue at alpha 90, so both colour and alpha vary and
        // must survive recompression.
        g.setPaint(new GradientPaint(0, 0, new Color(255, 0, 0, 255), 60, 40, new Color(0, 0, 255, 90)));
        g.fillRect(0, 0, 60, 40);
        g.dispose();
        return img;
    }

    private static byte[] png(final boolean compressed) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final PngEncoder encoder = new PngEncoder();
        // Compression off gives the large input that the compressor is expected to shrink.
        encoder.setCompressed(compressed);
        encoder.write(image(), out);
        return out.toByteArray();
    }

    private static void assertSamePixels(final byte[] pngBytes) throws IOException {
        // The reference is drawn again rather than decoded, which relies on image() drawing the
        // same pixels on every call.
        final BufferedImage expected = image();
        final BufferedImage actual = ImageIO.read(new ByteArrayInputStream(pngBytes));
        final int w = expected.getWidth(), h = expected.getHeight();
        // getRGB gives packed ARGB ints row by row with scan width w, so the arrays compare pixel
        // for pixel, alpha included.
        assertArrayEquals(expected.getRGB(0, 0, w, h, null, 0, w), actual.getRGB(0, 0, w, h, null, 0, w));
    }

    // C1 command line: main reads its two options through System.getProperty(messages[0]) and
    // (messages[2]); both names are hidden (""), so PngCompressor.java:323 throws
    // IllegalArgumentException ("key can't be empty") before any file is touched. Blocked there.
    @Test
    void commandLineStopsAtHiddenOptionName() throws IOException {
        final byte[] raw = png(false);
        final Path file = Files.write(dir.resolve("raw.png"), raw);
        assertThrows(IllegalArgumentException.class, () -> PngCompressor.main(new String[]{file.toString()}));
        // The file is read again to show that the failure came before any write.
        assertArrayEquals(raw, Files.readAllBytes(file));
    }

    @Test
    void compressFileShrinksOrCopies() throws IOException {
        final byte[] raw = png(false);
        final File in = Files.write(dir.resolve("raw.png"), raw).toFile();
        final File out = dir.resolve("out.png").toFile();
        PngCompressor.compress(in, out);
        final byte[] written = Files.readAllBytes(out.toPath());
        // Strictly smaller: output no smaller than the input would fail here.
        assertTrue(written.length < raw.length);
        assertSamePixels(written);

        // already as small as the encoder makes it: the output is a copy of the input
        final File copy = dir.resolve("copy.png").toFile();
        PngCompressor.compress(out, copy);
        // The second run's input is the first run's output, so byte equality shows that input
        // which cannot be shrunk is written unchanged.
        assertArrayEquals(written, Files.readAllBytes(copy.toPath()));
    }

    @Test
    void compressStreamShrinksOrKeepsOriginal() throws IOException {
        final byte[] raw = png(false);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The same contract over streams: the shrunk bytes must still decode to the reference
        // pixels.
        PngCompressor.compress(new ByteArrayInputStream(raw), out);
        assertTrue(out.size() < raw.length);
        assertSamePixels(out.toByteArray());

        final byte[] small = out.toByteArray();
        final ByteArrayOutputStream again = new ByteArrayOutputStream();
        PngCompressor.compress(new ByteArrayInputStream(small), again);
        // Feeding the compressed bytes back in must return them unchanged.
        assertArrayEquals(small, again.toByteArray());
    }

    @Test
    void notAnImageIsRefused() throws IOException {
        final byte[] text = "not an image".getBytes();
        final File in = Files.write(dir.resolve("text.png"), text).toFile();
        final File out = dir.resolve("out.png").toFile();
        // Plain text is not a PNG, so reading it fails as IOException.
        assertThrows(IOException.class, () -> PngCompressor.compress(in, out));
        // out.png did not exist before, so this shows the file form creates no output on failure.
        assertFalse(out.exists());
        final ByteArrayOutputStream sink = new ByteArrayOutputStream();
        assertThrows(IOException.class, () -> PngCompressor.compress(new ByteArrayInputStream(text), sink));
        // The stream form also leaves its sink empty, so nothing is written before the input has
        // been read as an image.
        assertEquals(0, sink.size());
    }
}
