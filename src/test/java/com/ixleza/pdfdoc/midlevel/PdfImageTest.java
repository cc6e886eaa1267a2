package com.ixleza.pdfdoc.midlevel;

import static com.ixleza.imaging.PixelFormat.*;
import static com.ixleza.pdfdoc.midlevel.CompressionType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.ocr.pdftranslator.PdfColorSpace;
import com.ixleza.ocr.pdftranslator.PdfImageCompressionType;
import com.ixleza.ocr.pdftranslator.PdfImageTicket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.filter.FilterFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * P4 (image XObject) and P3 (ticket). The written file is spoilt by the hidden number formats, so the stream data
 * (found after "stream") is decoded and the values the image decides are read from the object.
 */
public class PdfImageTest {
    public static final int W = 16, H = 8;

    /** A 16x8 image: 1 bit in stripes, else smooth samples; indexed images keep the grey-ramp palette. */
    public static AtalaImage image(PixelFormat f) {
        AtalaImage img = new AtalaImage(W, H, f);
        PixelAccessor a = img.getPixelMemory().acquirePixelAccessor();
        int ch = Math.max(1, PixelFormatUtilities.bitsPerPixel(f) / 8);
        for (int y = 0; y < H; y++) {
            byte[] r = a.acquireScanline(y);
            for (int i = 0; i < r.length; i++)
                r[i] = (byte) (f == PIXEL_1BPP_INDEXED ? 0x3C << y % 3 : i / ch * 3 + y * 5 + i % ch * 40);
        }
        a.dispose();
        return img;
    }

    /** The PDF samples: rows from the top, BGR as RGB. */
    public static byte[] samples(AtalaImage img) {
        int n = (PixelFormatUtilities.bitsPerPixel(img.getPixelFormat()) * W + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PixelAccessor a = img.getPixelMemory().acquirePixelAccessor();
        for (int y = 0; y < H; y++) {
            byte[] r = a.getReadOnlyScanline(y);
            for (int i = 0; i < n; i++)
                out.write(img.getPixelFormat() == PIXEL_24BPP_BGR ? r[i - i % 3 + 2 - i % 3] : r[i]);
        }
        return out.toByteArray();
    }

    /** Writes the stream through a document writer; its data must stand in the file after "stream". */
    public static byte[] write(PdfStream s) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PdfDocumentWriter w = new PdfDocumentWriter(new MemoryCacheImageOutputStream(bytes));
        w.getWriter().getBaseStream().write('%'); // an object at offset 0 counts as unwritten
        w.writeObjectEarly(s);
        w.getWriter().getBaseStream().flush();
        byte[] data = data(s), file = bytes.toByteArray();
        int at = new String(file, StandardCharsets.ISO_8859_1).indexOf("stream\n") + 7;
        assertArrayEquals(data, Arrays.copyOfRange(file, at, at + data.length));
        return data;
    }

    static byte[] data(PdfStream s) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.stream.ImageInputStream in = s.getStream();
        for (int b = in.read(); b >= 0; b = in.read())
            out.write(b);
        return out.toByteArray();
    }

    /** The data decoded: inflated, read as JPEG, or G4 decoded with BlackIs1 false (the keys are hidden). */
    public static byte[] decode(byte[] data, CompressionType c, int channels) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (c == FLATE) {
            return new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
        } else if (c == DCT) {
            ImageReader r = ImageIO.getImageReadersByFormatName("jpeg").next();
            r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(data)));
            int[] px = (channels == 4 ? r.readRaster(0, null) : r.read(0).getRaster()).getPixels(0, 0, W, H, (int[]) null);
            for (int v : px)
                out.write(v);
        } else if (c == CCITT_GROUP_4) {
            COSDictionary parms = new COSDictionary(), dict = new COSDictionary();
            parms.setInt(COSName.K, -1);
            parms.setInt(COSName.COLUMNS, W);
            parms.setInt(COSName.ROWS, H);
            dict.setItem(COSName.FILTER, COSName.CCITTFAX_DECODE);
            dict.setItem(COSName.DECODE_PARMS, parms);
            FilterFactory.INSTANCE.getFilter(COSName.CCITTFAX_DECODE).decode(new ByteArrayInputStream(data), out, dict, 0);
        } else {
            return data;
        }
        return out.toByteArray();
    }

    public static void assertClose(byte[] expected, byte[] actual, int tolerance) {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++)
            assertTrue(Math.abs((expected[i] & 0xff) - (actual[i] & 0xff)) <= tolerance, "sample " + i);
    }

    @Test
    void encodesEachFormatWithItsBestAndEachAllowedCompression() throws Exception {
        Object[][] cases = {{PIXEL_1BPP_INDEXED, CCITT_GROUP_4, 1}, {PIXEL_8BPP_GRAYSCALE, DCT, 1},
                {PIXEL_8BPP_INDEXED, FLATE, 1}, {PIXEL_24BPP_BGR, FLATE, 3}, {PIXEL_32BPP_CMYK, DCT, 4}};
        for (Object[] k : cases) {
            AtalaImage img = image((PixelFormat) k[0]);
            assertEquals(k[1], PdfImage.getBestCompression(img));
            for (CompressionType c : List.of(NONE, CCITT_GROUP_4, FLATE, DCT)) {
                if ((c == CCITT_GROUP_4) != (k[0] == PIXEL_1BPP_INDEXED) && c != NONE && c != FLATE) {
                    assertThrows(IllegalArgumentException.class, () -> new PdfImage(img, c));
                    continue;
                }
                PdfImage p = new PdfImage(img, c);
                byte[] data = decode(write(p), c, (Integer) k[2]);
                byte[] expected = samples(img);
                if (c == CCITT_GROUP_4) // the encoder took 1 = black, the decoder gives 1 = white
                    for (int i = 0; i < expected.length; i++)
                        expected[i] = (byte) ~expected[i];
                assertClose(expected, data, c == DCT ? 12 : 0);
                assertEquals(c == NONE ? 0 : 1, p.getFilter().size());
                assertEquals(k[0] == PIXEL_1BPP_INDEXED ? 1 : 8, p.getBitsPerComponent());
            }
        }
    }

    @Test
    void keepsAlphaPaletteProfileAndCcittChoice() throws Exception {
        AtalaImage bgra = image(PIXEL_32BPP_BGRA);
        PdfImage p = PdfImage.From32bppBgra(bgra, FLATE);
        write(p);
        assertEquals(ColorSpaceType.DEVICE_RGB, p.getColorSpace());
        assertArrayEquals(samples(bgra.splitChannels(java.util.EnumSet.of(com.ixleza.imaging.imageprocessing.Channels.CHANNEL_4))[3]),
                decode(data(p.getSMask()), FLATE, 1));

        // the colour-space objects are written only through the ColorSpace property, whose key is hidden
        // (strings[17]): written by themselves, the lookup and the profile bytes reach the file
        AtalaImage indexed = image(PIXEL_8BPP_INDEXED);
        indexed.getPalette().setEntry(1, new Color(10, 20, 30));
        PdfIndexedColorSpace cs = palette(new PdfImage(indexed, FLATE));
        String text = written(cs);
        assertTrue(text.contains("<000000" + "0A141E" + "020202"), text);
        AtalaImage rgb = image(PIXEL_24BPP_BGR);
        rgb.setColorProfile(ColorProfile.fromSrgb());
        PdfIccColorSpace icc = PdfImage.peekIccProfile(new PdfImage(rgb, DCT));
        assertTrue(written(icc).contains(new String(ColorProfile.fromSrgb().getProfileBytes(), StandardCharsets.ISO_8859_1)));

        // 1 bit: entry 1 white -> the palette is swapped; entry 1 black -> BlackIs1 (under a hidden key)
        PdfImage swapped = new PdfImage(image(PIXEL_1BPP_INDEXED), CCITT_GROUP_4);
        write(swapped);
        assertEquals(255, palette(swapped).palette.getEntry(0).getR());
        AtalaImage black1 = image(PIXEL_1BPP_INDEXED);
        black1.getPalette().setEntry(0, new Color(255, 255, 255));
        black1.getPalette().setEntry(1, new Color(0, 0, 0));
        PdfImage kept = new PdfImage(black1, CCITT_GROUP_4);
        write(kept);
        assertEquals(true, ((DelayableObject) kept.getDecodeParms().get(0)).getExtraEntries().get(""));
    }

    static PdfIndexedColorSpace palette(PdfImage p) throws Exception {
        java.lang.reflect.Field f = PdfImage.class.getDeclaredField("palette");
        f.setAccessible(true);
        return (PdfIndexedColorSpace) f.get(p);
    }

    static String written(ObjectSerializer o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PdfDocumentWriter w = new PdfDocumentWriter(new MemoryCacheImageOutputStream(bytes));
        w.getWriter().getBaseStream().write('%'); // an object at offset 0 counts as unwritten
        w.writeObjectEarly(o);
        w.getWriter().getBaseStream().flush();
        return bytes.toString(StandardCharsets.ISO_8859_1);
    }

    @Test
    void ticketsFromFileAndFromEncodedStream(@TempDir File dir) throws Exception {
        BufferedImage bi = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_GRAY);
        bi.getRaster().setPixels(0, 0, W, H, samplesOf(image(PIXEL_8BPP_GRAYSCALE)));
        File png = new File(dir, "t.png");
        ImageIO.write(bi, "png", png);
        Dpi dpi = new Dpi(300, 300, ResolutionUnit.DOTS_PER_INCH);
        // LICENCE: reading the file starts the registered decoders, whose class checks the licence
        PdfImageTicket fromFile = new PdfImageTicket(png.getPath(), PdfImageCompressionType.FLATE, W, H, dpi);
        assertThrows(ExceptionInInitializerError.class, fromFile::getBitmap);
        PdfImageTicket t = new PdfImageTicket(AtalaImage.fromBufferedImage(ImageIO.read(png)), PdfImageCompressionType.FLATE);
        PdfImage p = t.getBitmap();
        assertEquals(W, p.getWidth());
        assertArrayEquals(samples(image(PIXEL_8BPP_GRAYSCALE)), decode(write(p), FLATE, 1));

        // encoded data given as it is (before the mend it was written and then the null image encoded too)
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        jpeg.write(new byte[5]);
        ImageIO.write(bi, "jpeg", jpeg);
        PdfImage raw = new PdfImageTicket(new ByteArrayImageInputStream(jpeg.toByteArray()), 5, jpeg.size() - 5, W, H, 8,
                PdfColorSpace.DEVICE_GRAY, PdfImageCompressionType.DCT, dpi).getBitmap();
        assertArrayEquals(Arrays.copyOfRange(jpeg.toByteArray(), 5, jpeg.size()), write(raw));
        assertEquals(List.of(FilterName.DCT_DECODE), raw.getFilter());
    }

    static int[] samplesOf(AtalaImage img) {
        byte[] b = samples(img);
        int[] v = new int[b.length];
        for (int i = 0; i < b.length; i++)
            v[i] = b[i] & 0xff;
        return v;
    }
}
