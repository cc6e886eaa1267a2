/*
 * Round-trips image XObjects: synthetic 16x8 images in several pixel formats are wrapped in
 * PdfImage with a chosen compression and written through PdfDocumentWriter. The data is then cut
 * back out after the stream keyword, decoded with ImageIO or PDFBox filters and compared with the
 * raw samples. The public static helpers image, samples, write, decode and encodesEachFormat carry
 * these steps. encodesEachFormat takes the image factory and the best-compression rule as
 * functions, so other factories can run through the same cases. The remaining tests cover the
 * alpha soft mask, the palette and ICC profile streams, the two CCITT palette cases and the
 * PdfImageTicket entry points.
 */
package com.ixleza.pdfdoc.midlevel;

import static com.ixleza.imaging.PixelFormat.*;
import static com.ixleza.pdfdoc.midlevel.CompressionType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.imaging.*;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.ocr.pdftranslator.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.pdfbox.cos.*;
import org.apache.pdfbox.filter.FilterFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** P4 image XObject, P3 ticket: the data after "stream" decoded back, and the values the image decides. */
public class PdfImageTest {
    /**
     * All helpers assume these sizes; with W at 16, a 1-bit row packs into 2 bytes and a 24-bit
     * row into 48.
     */
    public static final int W = 16, H = 8;

    /** 16x8: 1 bit in stripes, else smooth samples; indexed ones keep the grey-ramp palette. */
    public static AtalaImage image(PixelFormat f) {
        AtalaImage img = new AtalaImage(W, H, f);
        PixelAccessor a = img.getPixelMemory().acquirePixelAccessor();
        // Bytes per pixel, at least 1, so a 1-bit format (0 from the division) still gets a usable
        // divisor.
        int ch = Math.max(1, PixelFormatUtilities.bitsPerPixel(f) / 8);
        for (int y = 0; y < H; y++) {
            byte[] r = a.acquireScanline(y);
            for (int i = 0; i < r.length; i++)
                r[i] = (byte) (f == PIXEL_1BPP_INDEXED ? 0x3C << y % 3 : i / ch * 3 + y * 5 + i % ch * 40);
        }
        return img;
    }

    /** The PDF samples: rows from the top, BGR as RGB. */
    public static byte[] samples(AtalaImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PixelAccessor a = img.getPixelMemory().acquirePixelAccessor();
        for (int y = 0; y < H; y++)
            for (int i = 0, n = (PixelFormatUtilities.bitsPerPixel(img.getPixelFormat()) * W + 7) / 8; i < n; i++)
                out.write(a.getReadOnlyScanline(y)[img.getPixelFormat() == PIXEL_24BPP_BGR ? i - i % 3 + 2 - i % 3 : i]);
        return out.toByteArray();
    }

    /** Written by a document writer: a stream's data stands after "stream". */
    public static byte[] write(ObjectSerializer s, String[] text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PdfDocumentWriter w = new PdfDocumentWriter(new MemoryCacheImageOutputStream(bytes));
        w.getWriter().getBaseStream().write('%'); // an object at offset 0 counts as unwritten
        w.writeObjectEarly(s);
        // The image output stream buffers its writes, so it is flushed before the bytes are read.
        w.getWriter().getBaseStream().flush();
        // ISO-8859-1 maps each byte to one char, so an index in text is also a byte offset in the
        // file.
        text[0] = bytes.toString(StandardCharsets.ISO_8859_1);
        if (!(s instanceof PdfStream))
            return null;
        byte[] data = data((PdfStream) s), file = bytes.toByteArray();
        // Seven is the length of "stream\n"; the first such occurrence is taken as the start of
        // the data.
        int at = text[0].indexOf("stream\n") + 7;
        // Checks that the bytes the stream reports are exactly what the writer placed after the
        // keyword, which decode later relies on.
        assertArrayEquals(data, Arrays.copyOfRange(file, at, at + data.length));
        return data;
    }

    public static byte[] write(PdfStream s) throws Exception {
        return write(s, new String[1]);
    }

    /**
     * Drains the stream's ImageInputStream byte by byte until read returns -1.
     */
    static byte[] data(PdfStream s) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.stream.ImageInputStream in = s.getStream();
        for (int b = in.read(); b >= 0; b = in.read())
            out.write(b);
        return out.toByteArray();
    }

    /** Inflated, read as JPEG, G4-decoded with K -1 and BlackIs1 false (the keys are hidden), or LZW/RunLength-decoded. */
    public static byte[] decode(byte[] data, CompressionType c, int channels) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Flate needs no parameters; the zlib data is inflated directly.
        if (c == FLATE)
            return new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
        if (c == DCT) {
            ImageReader r = ImageIO.getImageReadersByFormatName("jpeg").next();
            r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(data)));
            // For 4 channels, readRaster returns the stored samples without colour conversion;
            // otherwise read gives a decoded image whose raster is used. Either way each sample is
            // written as one byte, row by row.
            for (int v : (channels == 4 ? r.readRaster(0, null) : r.read(0).getRaster()).getPixels(0, 0, W, H, (int[]) null))
                out.write(v);
        } else if (c == CCITT_GROUP_4) {
            COSDictionary parms = new COSDictionary(), dict = new COSDictionary();
            // K -1 selects pure Group 4 coding; Columns and Rows must match the image because the
            // CCITT data carries no size of its own.
            parms.setInt(COSName.K, -1);
            parms.setInt(COSName.COLUMNS, W);
            parms.setInt(COSName.ROWS, H);
            dict.setItem(COSName.FILTER, COSName.CCITTFAX_DECODE);
            dict.setItem(COSName.DECODE_PARMS, parms);
            FilterFactory.INSTANCE.getFilter(COSName.CCITTFAX_DECODE).decode(new ByteArrayInputStream(data), out, dict, 0);
        } else if (c == LZW || c == RUN_LENGTH)
            FilterFactory.INSTANCE.getFilter(c == LZW ? COSName.LZW_DECODE : COSName.RUN_LENGTH_DECODE)
                    .decode(new ByteArrayInputStream(data), out, new COSDictionary(), 0);
        else
            return data;
        return out.toByteArray();
    }

    /** Each format: its best compression; each of NONE, CCITT, FLATE, DCT, LZW, RunLength refused or decoded back, also when written twice. */
    public static void encodesEachFormat(java.util.function.BiFunction<AtalaImage, CompressionType, PdfStream> make,
            java.util.function.Function<AtalaImage, CompressionType> best) throws Exception {
        // Each row lists a format, the compression getBestCompression must pick for it, and the
        // samples per pixel passed to decode.
        Object[][] cases = {{PIXEL_1BPP_INDEXED, CCITT_GROUP_4, 1}, {PIXEL_8BPP_GRAYSCALE, DCT, 1},
                {PIXEL_8BPP_INDEXED, FLATE, 1}, {PIXEL_24BPP_BGR, FLATE, 3}, {PIXEL_32BPP_CMYK, DCT, 4}};
        for (Object[] k : cases) {
            AtalaImage img = image((PixelFormat) k[0]);
            assertEquals(k[1], best.apply(img));
            for (CompressionType c : List.of(NONE, CCITT_GROUP_4, FLATE, DCT, LZW, RUN_LENGTH)) {
                // The refused pairs are CCITT for anything but 1 bit, DCT for 1 bit, and RunLength
                // for 24-bit BGR. Each must throw IllegalArgumentException when made, and every
                // other pair must round-trip.
                if (c == CCITT_GROUP_4 ? k[0] != PIXEL_1BPP_INDEXED : c == DCT ? k[0] == PIXEL_1BPP_INDEXED
                        : c == RUN_LENGTH && k[0] == PIXEL_24BPP_BGR) {
                    assertThrows(IllegalArgumentException.class, () -> make.apply(img, c));
                    continue;
                }
                PdfStream p = make.apply(img, c);
                byte[] got = decode(write(p), c, (Integer) k[2]), expected = samples(img);
                assertArrayEquals(got, decode(write(p), c, (Integer) k[2])); // written again: each filter listed once
                // An uncompressed stream lists no filter; every compressed one lists exactly one.
                assertEquals(c == NONE ? 0 : 1, p.getFilter().size());
                for (int i = 0; i < expected.length; i++) // G4: the encoder took 1 = black, the decoder gives 1 = white
                    assertEquals(expected[i] & 0xff ^ (c == CCITT_GROUP_4 ? 255 : 0), got[i] & 0xff, c == DCT ? 12 : 0);
            }
        }
        PdfStream gray16 = make.apply(image(PIXEL_16BPP_GRAYSCALE), JPX); // JPEG 2000 is off: DCT cannot carry 16 bits
        write(gray16);
        // The filter is checked after writing, by which point the 16-bit JPX request has ended as
        // Flate.
        assertEquals(List.of(FilterName.FLATE_DECODE), gray16.getFilter());
    }

    @Test
    void encodesEachFormat() throws Exception {
        // Runs the shared cases with the PdfImage constructor and its own getBestCompression.
        encodesEachFormat(PdfImage::new, PdfImage::getBestCompression);
    }

    @Test
    void keepsAlphaPaletteProfileAndCcittChoice() throws Exception {
        AtalaImage bgra = image(PIXEL_32BPP_BGRA);
        PdfImage p = PdfImage.From32bppBgra(bgra, FLATE);
        write(p);
        // The alpha channel goes into a separate soft mask; its Flate data must equal the fourth
        // channel that splitChannels gives for the same image.
        assertArrayEquals(samples(bgra.splitChannels(EnumSet.of(Channels.CHANNEL_4))[3]), decode(data(p.getSMask()), FLATE, 1));

        // written only under the ColorSpace key, hidden (strings[17]): here by themselves
        AtalaImage indexed = image(PIXEL_8BPP_INDEXED);
        // Only entry 1 changes, so the written palette should show black for entry 0, then 0A 14
        // 1E for 10, 20, 30, then the ramp's entry 2.
        indexed.getPalette().setEntry(1, new Color(10, 20, 30));
        String[] text = new String[1];
        write(palette(new PdfImage(indexed, FLATE)), text);
        assertTrue(text[0].contains("<0000000A141E020202"));
        AtalaImage rgb = image(PIXEL_24BPP_BGR);
        rgb.setColorProfile(ColorProfile.fromSrgb());
        // peekIccProfile gives the profile stream, which must carry the sRGB profile bytes
        // verbatim; ISO-8859-1 keeps them byte for byte in the string.
        write(PdfImage.peekIccProfile(new PdfImage(rgb, DCT)), text);
        assertTrue(text[0].contains(new String(ColorProfile.fromSrgb().getProfileBytes(), StandardCharsets.ISO_8859_1)));

        // 1 bit: entry 1 white -> palette swapped; entry 1 black -> BlackIs1 true (under a hidden key)
        PdfImage swapped = new PdfImage(image(PIXEL_1BPP_INDEXED), CCITT_GROUP_4);
        write(swapped);
        // After writing, entry 0 of the private palette is white, so the default black-first
        // palette was swapped.
        assertEquals(255, palette(swapped).palette.getEntry(0).getR());
        AtalaImage black1 = image(PIXEL_1BPP_INDEXED);
        black1.getPalette().setEntry(0, new Color(255, 255, 255));
        black1.getPalette().setEntry(1, new Color(0, 0, 0));
        // With white first and black second the palette is kept as is, and the choice shows up
        // instead as a true extra entry in the first DecodeParms object.
        PdfImage kept = new PdfImage(black1, CCITT_GROUP_4);
        write(kept);
        assertEquals(true, ((DelayableObject) kept.getDecodeParms().get(0)).getExtraEntries().get(""));
    }

    static PdfIndexedColorSpace palette(PdfImage p) throws Exception {
        // Reads the private palette field by reflection; if that field is renamed, these checks
        // fail with NoSuchFieldException.
        java.lang.reflect.Field f = PdfImage.class.getDeclaredField("palette");
        f.setAccessible(true);
        return (PdfIndexedColorSpace) f.get(p);
    }

    @Test
    void tickets(@TempDir File dir) throws Exception {
        AtalaImage gray = image(PIXEL_8BPP_GRAYSCALE);
        Dpi dpi = new Dpi(300, 300, ResolutionUnit.DOTS_PER_INCH);
        // A ticket built from an image with Flate gives the same samples as PdfImage does with
        // Flate.
        PdfImage p = new PdfImageTicket(gray, PdfImageCompressionType.FLATE).getBitmap();
        assertArrayEquals(samples(gray), decode(write(p), FLATE, 1));

        // encoded data as it is
        byte[] jpeg = write(new PdfImage(gray, DCT)), at5 = new byte[jpeg.length + 5];
        System.arraycopy(jpeg, 0, at5, 5, jpeg.length);
        PdfImage raw = new PdfImageTicket(new ByteArrayImageInputStream(at5), 5, jpeg.length, W, H, 8,
                PdfColorSpace.DEVICE_GRAY, PdfImageCompressionType.DCT, dpi).getBitmap();
        // The written bytes equal the input exactly: encoded data given to a ticket is passed
        // through, not re-encoded.
        assertArrayEquals(jpeg, write(raw));
        assertEquals(List.of(FilterName.DCT_DECODE), raw.getFilter());
        PdfImage jpx = new PdfImageTicket(new ByteArrayImageInputStream(jpeg), 0, jpeg.length, W, H, 8, // JPEG 2000 in its stead
                PdfColorSpace.DEVICE_GRAY, PdfImageCompressionType.JPX, dpi).getBitmap();
        // The same JPEG bytes labelled JPX are also written unchanged, with only the filter name
        // differing, so the data is not checked against its label.
        assertArrayEquals(jpeg, write(jpx));
        assertEquals(List.of(FilterName.JPX_DECODE), jpx.getFilter());

        // LICENCE: a file is read by the registered decoders, whose class checks the licence
        File file = new File(dir, "t.jpg");
        Files.write(file.toPath(), jpeg);
        // The method reference evaluates new PdfImageTicket at once, outside assertThrows, so the
        // constructor must succeed and only getBitmap may throw.
        assertThrows(LinkageError.class, new PdfImageTicket(file.getPath(), PdfImageCompressionType.DCT, W, H, dpi)::getBitmap);
    }
}
