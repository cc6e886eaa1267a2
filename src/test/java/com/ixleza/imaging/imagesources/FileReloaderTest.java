/*
 * Round-trips small patterned images through FileReloader. image builds a 29×13 image of a given
 * format with its resolution set, and saveAndReadBack has a reloader write it to a given file. It
 * then checks the file's TIFF compression tag and the decoded format, resolution, palette and
 * pixels, expects reload to fail, and expects dispose to delete the file. The two tests run that
 * helper over four formats and probe the constructors that do not write to a file of the test's
 * choosing.
 */
package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.codec.TiffDecoder;
import com.ixleza.imaging.codec.tiff.TiffFile;
import com.ixleza.imaging.memory.PixelAccessor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * C23: an image saved to a file it is given (G4 for 1 bit, Deflate otherwise) and read back.
 * reload() goes through new AtalaImage(stream, frame, null), that is through RegisteredDecoders,
 * whose static initialiser checks the licence (RegisteredDecoders.java:88): the reload is blocked
 * there, so the file is read back with TiffDecoder. The constructors without a file ask File.createTempFile for a hidden
 * prefix (""), which it refuses (FileReloader.java:79): blocked.
 */
class FileReloaderTest {
    /**
     * JUnit gives each test its own directory, so file names can repeat between tests.
     */
    @TempDir
    File dir;

    private static AtalaImage image(PixelFormat format) {
        AtalaImage img = new AtalaImage(29, 13, format);
        img.setResolution(new Dpi(200, 100, ResolutionUnit.DOTS_PER_INCH));
        PixelAccessor pa = img.getPixelMemory().acquirePixelAccessor();
        for (int y = 0; y < 13; y++) {
            byte[] row = pa.acquireScanline(y);
            // The whole scanline, padding included, gets y*31+i*7 cut to a byte; row 2 byte 3 is
            // 62+21 = 83, so a shifted or swapped byte shows.
            for (int i = 0; i < row.length; i++)
                row[i] = (byte) (y * 31 + i * 7);
        }
        pa.dispose();
        // Entry 3 is set so that the palette check below compares a colour the test chose.
        if (format == PixelFormat.PIXEL_8BPP_INDEXED)
            img.getPalette().setEntry(3, new Color(1, 2, 3));
        return img;
    }

    private static void saveAndReadBack(PixelFormat format, int compression, File file) throws IOException {
        AtalaImage img = image(format);
        FileReloader reloader = new FileReloader(img, file);
        assertEquals(file.getAbsolutePath(), reloader.getPath());
        try (ImageInputStream in = new FileImageInputStream(file)) {
            TiffFile tiff = new TiffFile();
            tiff.read(in);
            // Tag 259 is the TIFF Compression tag, read as a big-endian value from its first two
            // bytes: 4 for the 1-bit file and 32946 for the others, as the test method passes.
            byte[] tag = tiff.getImages().get(0).getTag(259).getData();
            assertEquals(compression, (tag[0] & 0xFF) << 8 | tag[1] & 0xFF);
            // TiffDecoder reads the file directly, without going through the decoder registry that
            // reload uses.
            AtalaImage back = new TiffDecoder().read(in, 0, null);
            assertEquals(format, back.getPixelFormat());
            assertEquals(img.getResolution(), back.getResolution());
            for (int i = 0; img.getPalette() != null && i < img.getPalette().getColors(); i++)
                assertEquals(img.getPalette().getEntry(i), back.getPalette().getEntry(i));
            PixelAccessor a = img.getPixelMemory().acquirePixelAccessor(), b = back.getPixelMemory().acquirePixelAccessor();
            // 29 pixels: 3 bytes and 5 bits at 1 bit
            int bytes = (29 * img.getColorDepth() + 7) / 8;
            // For 1 bit, bytes is (29+7)/8 = 4, and only 29-24 = 5 bits of the last byte are
            // pixels, so 0xF8 keeps those top 5 bits; for 24 bits, bytes is (696+7)/8 = 87 and
            // every bit counts.
            int lastMask = format == PixelFormat.PIXEL_1BPP_INDEXED ? 0xF8 : 0xFF;
            for (int y = 0; y < 13; y++) {
                byte[] ra = a.getReadOnlyScanline(y), rb = b.getReadOnlyScanline(y);
                for (int i = 0; i < bytes; i++) {
                    int mask = i == bytes - 1 ? lastMask : 0xFF;
                    assertEquals(ra[i] & mask, rb[i] & mask, "row " + y + " byte " + i);
                }
            }
        }
        // LinkageError covers both the ExceptionInInitializerError of the first failed
        // initialisation and the NoClassDefFoundError of every later attempt, so each call of the
        // helper passes.
        assertThrows(LinkageError.class, reloader::reload);
        // A reloader built from an image owns the file it wrote, so dispose removes it.
        reloader.dispose();
        assertFalse(file.exists());
    }

    @Test
    void savedToGivenFileAndReadBack() throws IOException {
        saveAndReadBack(PixelFormat.PIXEL_1BPP_INDEXED, 4, new File(dir, "bw.tif"));
        saveAndReadBack(PixelFormat.PIXEL_24BPP_BGR, 32946, new File(dir, "rgb.tif"));
        // 8-bit indexed (its palette) and 16-bit grey images are kept as they are
        saveAndReadBack(PixelFormat.PIXEL_8BPP_INDEXED, 32946, new File(dir, "indexed.tif"));
        saveAndReadBack(PixelFormat.PIXEL_16BPP_GRAYSCALE, 32946, new File(dir, "gray.tif"));
    }

    @Test
    void blockedPaths() throws IOException {
        assertThrows(IllegalArgumentException.class, () -> new FileReloader(image(PixelFormat.PIXEL_1BPP_INDEXED)));
        File kept = new File(dir, "kept.tif");
        // This reloader is never disposed, so the file it writes stays for the file-based reloader
        // to read at frame 0.
        new FileReloader(image(PixelFormat.PIXEL_8BPP_GRAYSCALE), kept);
        FileReloader reader = new FileReloader(kept, 0);
        assertThrows(LinkageError.class, reader::reload);
        reader.dispose();
        // Disposing a reloader opened on an existing file leaves that file in place.
        assertTrue(kept.exists());
    }
}
