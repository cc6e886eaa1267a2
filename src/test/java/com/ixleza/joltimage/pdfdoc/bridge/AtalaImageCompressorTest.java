/*
 * Exercises the bridge that lets PDF generation take imaging-library images. Each pixel format is
 * compressed with every codec the first compressor offers and decoded back against rows that
 * expected computes independently. PixelRowStream's grey and RGBA rows are pulled byte by byte,
 * image and colour-profile resources are added and drawn, and JPEG bytes go through the
 * pass-through compressor. A two-page document is rendered twice through the PDF device, and its
 * pages, resources, forms, images and annotations are inspected with the helpers draw, text, names
 * and resource.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfPageRotation;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.annotations.LinkAnnotation;
import com.ixleza.pdfdoc.generating.annotations.TextBoxAnnotation;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.importing.ResourceImporter;
import com.ixleza.pdfdoc.generating.rendering.PageContentContext;
import com.ixleza.pdfdoc.generating.rendering.PdfDocumentRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfLineStyle;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontManager;
import com.ixleza.pdfdoc.generating.resourcehandling.images.ImageHandlingSkill;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfCompressedImageStreamProvider;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfDctImageCodecDetails;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfDctImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpace;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompressor;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageInformation;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;
import com.ixleza.pdfdoc.generating.resourcehandling.images.TempFileStreamProvider;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.midlevel.DelayableObject;
import com.ixleza.pdfdoc.midlevel.FreeTextAnnot;
import com.ixleza.pdfdoc.midlevel.GoToAction;
import com.ixleza.pdfdoc.midlevel.PageNode;
import com.ixleza.pdfdoc.midlevel.PdfImage;
import com.ixleza.pdfdoc.midlevel.PdfPage;
import com.ixleza.pdfdoc.midlevel.PdfResources;
import com.ixleza.pdfdoc.midlevel.PdfStream;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.filter.FilterFactory;
import org.junit.jupiter.api.Test;

class AtalaImageCompressorTest {
    /**
     * An odd width of 19 leaves 5 padding bits in each 3-byte 1-bit row and gives 57-byte RGB
     * rows; both numbers recur below.
     */
    private static final int W = 19, H = 7;

    /** Images of each kind with smooth samples (for JPEG), made in the test. */
    private static AtalaImage image(PixelFormat format) {
        AtalaImage image = new AtalaImage(W, H, format);
        // Only the leading bytes of each scanline, as paddedRowWidth gives them, are filled here
        // and compared later.
        int bytes = PixelFormatUtilities.paddedRowWidth(image.getColorDepth(), W, 1);
        PixelAccessor pa = image.getPixelMemory().acquirePixelAccessor();
        for (int y = 0; y < H; y++) {
            byte[] row = pa.acquireScanline(y);
            // 1-bit rows get 0x5A xor 17·y, a varied bit pattern. Other rows rise by 2 a byte and
            // 5 a row, to at most 20 + 2·75 + 5·6 = 200 for 32-bit rows, so samples never wrap and
            // stay smooth enough for JPEG within a tolerance of 8.
            for (int i = 0; i < bytes; i++)
                row[i] = (byte) (format == PixelFormat.PIXEL_1BPP_INDEXED ? 0x5A ^ y * 17 : 20 + 2 * i + 5 * y);
        }
        pa.dispose();
        return image;
    }

    /** The rows the PDF image holds: samples as stored, RGB for BGR(A), 16 bits high byte first; alpha apart. */
    private static byte[][] expected(AtalaImage image) {
        PixelFormat f = image.getPixelFormat();
        int pixelBytes = image.getColorDepth() / 8;
        ByteArrayOutputStream color = new ByteArrayOutputStream(), alpha = new ByteArrayOutputStream();
        PixelAccessor pa = image.getPixelMemory().acquirePixelAccessor();
        for (int y = 0; y < H; y++) {
            byte[] row = pa.getReadOnlyScanline(y);
            // Stored BGR(A) pixels are written in R, G, B order; alpha, when present, is collected
            // apart as the compressor's second stream.
            if (f == PixelFormat.PIXEL_24BPP_BGR || f == PixelFormat.PIXEL_32BPP_BGRA) {
                for (int x = 0; x < W; x++) {
                    int p = x * pixelBytes;
                    color.write(new byte[] {row[p + 2], row[p + 1], row[p]}, 0, 3);
                    if (pixelBytes == 4)
                        alpha.write(row[p + 3]);
                }
            } else if (f == PixelFormat.PIXEL_16BPP_GRAYSCALE) {
                // 16-bit samples are stored low byte first, so each pair is swapped to put the
                // high byte first.
                for (int x = 0; x < W; x++)
                    color.write(new byte[] {row[2 * x + 1], row[2 * x]}, 0, 2);
            } else {
                // 1-bit, 8-bit and CMYK rows are expected exactly as stored.
                color.write(row, 0, PixelFormatUtilities.paddedRowWidth(image.getColorDepth(), W, 1));
            }
        }
        pa.dispose();
        // The alpha slot is null for formats without alpha, and the tests take that to mean no
        // second stream.
        return new byte[][] {color.toByteArray(), alpha.size() > 0 ? alpha.toByteArray() : null};
    }

    private static byte[] read(StoredStream stream) throws Exception {
        // getPath is looked up on the runtime class; setAccessible lets the call through when that
        // class itself is not public.
        Method path = stream.getClass().getMethod("getPath");
        path.setAccessible(true);
        byte[] data = Files.readAllBytes(Paths.get((String) path.invoke(stream)));
        // Reading disposes the stream, so each stored stream can be read only once.
        stream.dispose();
        return data;
    }

    /**
     * Turns stored data back into plain samples by codec, so that every codec's result can be
     * compared with the same expected rows.
     */
    private static byte[] decode(byte[] data, PdfImageCodec codec, int channels) throws Exception {
        switch (codec) {
        case FLATE:
            Inflater inflater = new Inflater();
            inflater.setInput(data);
            // A 64 KiB buffer far exceeds the largest image here, 19×7×4 = 532 bytes; the finished
            // check fails if inflation stopped early.
            byte[] out = new byte[1 << 16];
            byte[] result = Arrays.copyOf(out, inflater.inflate(out));
            assertTrue(inflater.finished());
            return result;
        case DCT:
            // ImageIO decodes the JPEG; the band count must match the channels the compressor
            // reported, and getPixels returns samples interleaved row by row.
            Raster raster = ImageIO.read(new ByteArrayInputStream(data)).getRaster();
            assertEquals(channels, raster.getNumBands());
            return toBytes(raster.getPixels(0, 0, W, H, (int[]) null));
        case CCITT_GROUP_4:
            COSDictionary parms = new COSDictionary();
            // In PDF's CCITTFaxDecode, K = -1 selects pure two-dimensional Group 4 coding, here
            // with the image's 19 columns and 7 rows.
            parms.setInt(COSName.K, -1);
            parms.setInt(COSName.COLUMNS, W);
            parms.setInt(COSName.ROWS, H);
            COSDictionary dict = new COSDictionary();
            dict.setItem(COSName.FILTER, COSName.CCITTFAX_DECODE);
            dict.setItem(COSName.DECODE_PARMS, parms);
            ByteArrayOutputStream bits = new ByteArrayOutputStream();
            FilterFactory.INSTANCE.getFilter(COSName.CCITTFAX_DECODE).decode(new ByteArrayInputStream(data), bits, dict, 0);
            return bits.toByteArray();
        default:
            // NONE leaves the data as stored.
            return data;
        }
    }

    private static byte[] toBytes(int[] samples) {
        byte[] b = new byte[samples.length];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) samples[i];
        return b;
    }

    private static void assertSamples(byte[] expected, byte[] actual, int tolerance, String what) {
        assertEquals(expected.length, actual.length, what);
        // Samples compare as unsigned bytes, each within the tolerance; a length mismatch fails
        // first.
        for (int i = 0; i < expected.length; i++)
            assertTrue(Math.abs((expected[i] & 0xff) - (actual[i] & 0xff)) <= tolerance, what + " sample " + i
                    + ": " + (expected[i] & 0xff) + " " + (actual[i] & 0xff));
    }

    /**
     * P8, P10: a new document's compressors; each kind of image with each codec the compressor offers for
     * analysis, decoded back (Flate inflate, JPEG read, G4 through PDFBox's CCITT filter) and compared.
     */
    @Test
    void compressesEachFormatWithEachOfferedCodec() throws Exception {
        PdfGeneratedDocument doc = AtalaImageCompressor.createDocument();
        List<PdfImageCompressor> compressors = doc.getResources().getImages().getCompressors();
        // A new document has exactly two compressors: the first takes images, the second passes
        // JPEG streams through.
        assertEquals(2, compressors.size());
        assertTrue(compressors.get(1) instanceof AtalaJpegStreamCompressor);
        PdfImageCompressor compressor = compressors.get(0);

        AtalaImage oneBit = image(PixelFormat.PIXEL_1BPP_INDEXED);
        AtalaImage inverted = image(PixelFormat.PIXEL_1BPP_INDEXED);
        // With white at entry 0, the compressor's 1-bit samples are the complements of the stored
        // bits, so the expected bytes are flipped below.
        Palette whiteFirst = new Palette(2);
        whiteFirst.setEntry(0, new Color(255, 255, 255));
        whiteFirst.setEntry(1, new Color(0, 0, 0));
        inverted.setPalette(whiteFirst);
        AtalaImage indexed = image(PixelFormat.PIXEL_8BPP_INDEXED);
        for (AtalaImage image : new AtalaImage[] {oneBit, inverted, image(PixelFormat.PIXEL_8BPP_GRAYSCALE), indexed,
                image(PixelFormat.PIXEL_16BPP_GRAYSCALE), image(PixelFormat.PIXEL_24BPP_BGR),
                image(PixelFormat.PIXEL_32BPP_BGRA), image(PixelFormat.PIXEL_32BPP_CMYK)}) {
            // No colour-space resource name is given here, unlike the CS1 call further down.
            PdfImageInformation info = compressor.getImageInformation(image, null);
            byte[][] expected = expected(image);
            if (image == inverted) {
                for (int i = 0; i < expected[0].length; i++)
                    expected[0][i] ^= 0xff;
            }
            // The loop covers whatever list canCompress returns for each format under ANALYSIS.
            List<PdfImageCodec> codecs = compressor.canCompress(image, ImageHandlingSkill.ANALYSIS);
            for (PdfImageCodec codec : codecs) {
                PdfCompressedImageStreamProvider result = compressor.compress(image, new TempFileStreamProvider(),
                        new PdfImageCompression(codec, new PdfDctImageCodecDetails(95)));
                String what = image.getPixelFormat() + " " + codec;
                // Only DCT is lossy; the other codecs must match exactly.
                int tolerance = codec == PdfImageCodec.DCT ? 8 : 0;
                byte[] actual = decode(read(result.getStream()), codec, info.getChannels());
                if (info.getBitsPerChannel() == 1) {
                    // Bytes 2, 5, … 20 are the last of each 3-byte row, where 19 − 16 = 3 pixel
                    // bits stand; 0xE0 keeps those bits and drops the 5 padding bits in both
                    // arrays.
                    for (int i = 2; i < actual.length; i += 3) {
                        actual[i] &= 0xE0; // 19 pixels: the row's last 5 bits are padding
                        expected[0][i] &= 0xE0;
                    }
                }
                assertSamples(expected[0], actual, tolerance, what);
                if (expected[1] == null)
                    assertNull(result.getSecondStream(), what);
                else {
                    // Only the BGRA image has an alpha row; its second stream must be marked as
                    // alpha and decode to those bytes.
                    assertTrue(result.isSecondAlpha(), what);
                    assertSamples(expected[1], decode(read(result.getSecondStream()), codec, 1), tolerance, what + " alpha");
                }
            }
            assertEquals(W, info.getWidth());
            assertEquals(H, info.getHeight());
        }
        // The 1-bit image is offered G4 first, then Flate, then no compression.
        assertEquals(Arrays.asList(PdfImageCodec.CCITT_GROUP_4, PdfImageCodec.FLATE, PdfImageCodec.NONE),
                compressor.canCompress(oneBit, ImageHandlingSkill.ANALYSIS));
        PdfImageInformation info = compressor.getImageInformation(indexed, "CS1");
        assertEquals(PdfImageColorSpace.PALETTED, info.getColorSpaceInfo().getColorSpace());
        // The indexed image's palette has 256 entries, and its last entry, white, comes as
        // components scaled to 0..1.
        assertEquals(256, info.getColorSpaceInfo().getPalette().size());
        assertArrayEquals(new double[] {1, 1, 1}, info.getColorSpaceInfo().getPalette().get(255).getComponents());
        info = compressor.getImageInformation(image(PixelFormat.PIXEL_32BPP_BGRA), null);
        // BGRA reports 3 RGB channels; its alpha travels in the second stream.
        assertEquals(3, info.getChannels());
        assertEquals(PdfImageColorSpace.RGB, info.getColorSpaceInfo().getColorSpace());
        // not an image: a PdfException with an empty (hidden) message
        assertThrows(PdfException.class, () -> compressor.getImageInformation("x", null));
    }

    /** Issue 49: grey rows of colour pixels hold one sample (G) a pixel; BGRA rows are R, G, B, A. */
    @Test
    void pullsGreyAndBgraRows() throws Exception {
        for (AtalaImage image : new AtalaImage[] {image(PixelFormat.PIXEL_24BPP_BGR), image(PixelFormat.PIXEL_32BPP_BGRA)}) {
            byte[][] expected = expected(image);
            byte[] grey = new byte[W * H], rgba = new byte[4 * W * H];
            for (int p = 0; p < W * H; p++)
                grey[p] = expected[0][3 * p + 1];
            assertArrayEquals(grey, pull(new PixelRowStream(image, false, ScanlineMode.GRAY)));
            // BGR has no alpha, so only the grey pull applies to it.
            if (expected[1] == null)
                continue;
            for (int p = 0; p < W * H; p++) {
                // The RGB bytes and the separate alpha are interleaved into R, G, B, A per pixel.
                System.arraycopy(expected[0], 3 * p, rgba, 4 * p, 3);
                rgba[4 * p + 3] = expected[1][p];
            }
            assertArrayEquals(rgba, pull(new PixelRowStream(image, false, ScanlineMode.BGRA)));
        }
    }

    private static byte[] pull(PixelRowStream stream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // onBegin comes before the first onPull, and onEnd follows once a pull returns a negative
        // value, which marks the end.
        stream.onBegin();
        for (int b = stream.onPull(); b >= 0; b = stream.onPull())
            out.write(b);
        stream.onEnd();
        return out.toByteArray();
    }

    /** P9: an image with a colour profile into a document's resources and an image shape. */
    @Test
    void addsImageAndProfileToResources() throws Exception {
        GlobalResources resources = AtalaImageCompressor.createDocument().getResources();
        AtalaImage image = image(PixelFormat.PIXEL_24BPP_BGR);
        image.setColorProfile(ColorProfile.fromSrgb());
        // names[0] is the image resource and names[1] the colour space made from its profile,
        // which the image info refers to.
        String[] names = AtalaImageCompressor.addImageResource(resources, image);
        assertEquals(3, resources.getImages().get(names[0]).getImageInfo().getChannels());
        assertEquals(names[1], resources.getImages().get(names[0]).getImageInfo().getColorSpaceInfo().getResourceName());
        assertTrue(resources.getColorSpaces().contains(names[1]));
        // the same image again is the same resource, its profile kept once
        PageContentContext page = new PageContentContext(resources);
        // The shape is drawn at 10,20; its size in points, as ImageSizeAt below gives it, is 19 ×
        // 72/96 = 14.25 by 7 × 72/96 = 5.25.
        AtalaImageCompressor.createImageShapeAt(resources, image, 10, 20).render(page);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(content);
        page.getGraphics().internalToStream(out);
        out.close();
        // The second cm is the inverse of the first: 1/14.25 = 0.07018, 1/5.25 = 0.19048,
        // −10/14.25 = −0.70175 and −20/5.25 = −3.80952.
        assertEquals("q\n14.25 0 0 5.25 10 20 cm\n/Im1 Do\n0.07018 0 0 0.19048 -0.70175 -3.80952 cm\nQ\n", content.toString());
        // Adding the same image again returns the same colour-space name rather than a second
        // profile.
        assertEquals(names[1], AtalaImageCompressor.addImageResource(resources, image)[1]);
        assertEquals(new com.ixleza.pdfdoc.geometry.PdfBounds(5, 6, W * 72 / 96.0, H * 72 / 96.0),
                AtalaImageCompressor.ImageSizeAt(image, 5, 6));
    }

    /**
     * P11: a JPEG made with ImageIO (with a comment segment put in) through the pass-through compressor. Probing
     * and describing it stop at the licence: JpegDecoder.getImageInfo makes an ImageInfo, whose constructor checks
     * it (001 ImageInfo.java:45). The copy runs: the comment is left out, the rest is the JPEG as written.
     */
    @Test
    void passesJpegThrough() throws Exception {
        BufferedImage bi = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                bi.setRGB(x, y, x * 10 << 16 | y * 30 << 8 | 128);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        ImageIO.write(bi, "jpeg", written);
        byte[] plain = written.toByteArray();
        // A comment segment is put right after the two-byte start-of-image marker: marker FF FE,
        // with a length of 5 that counts its own two bytes and abc.
        byte[] jpeg = new byte[plain.length + 7];
        System.arraycopy(plain, 0, jpeg, 0, 2);
        System.arraycopy(new byte[] {(byte) 0xFF, (byte) 0xFE, 0, 5, 'a', 'b', 'c'}, 0, jpeg, 2, 7);
        System.arraycopy(plain, 2, jpeg, 9, plain.length - 2);

        List<PdfImageCompressor> compressors = AtalaImageCompressor.createDocument().getResources().getImages().getCompressors();
        MemoryCacheImageInputStream source = new MemoryCacheImageInputStream(new ByteArrayInputStream(jpeg));
        // The first compressor takes no JPEG stream for PERFECT handling.
        assertNull(compressors.get(0).canCompress(source, ImageHandlingSkill.PERFECT));
        PdfImageCompressor compressor = compressors.get(1);
        // Three bytes that are not a JPEG are refused with null before any licence check.
        assertNull(compressor.canCompress(new MemoryCacheImageInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3})),
                ImageHandlingSkill.PERFECT));
        assertThrows(IxlezaLicenseException.class, () -> compressor.canCompress(source, ImageHandlingSkill.PERFECT));
        assertThrows(IxlezaLicenseException.class, () -> compressor.getImageInformation(source, null));

        // Compressing copies the stream without the comment segment, so the result equals the JPEG
        // that ImageIO wrote.
        PdfCompressedImageStreamProvider result = compressor.compress(source, new TempFileStreamProvider(),
                new PdfDctImageCompression());
        assertArrayEquals(plain, read(result.getStream()));
        assertNull(result.getSecondStream());
    }

    static PdfRenderable draw(Consumer<PdfPageRenderer> drawing) {
        // Each drawing runs between begin and end on the page's drawing surface; the renderable
        // has no name.
        return new PdfRenderable() {
            public void render(PdfPageRenderer r) {
                r.getDrawingSurface().begin();
                drawing.accept(r);
                r.getDrawingSurface().end();
            }

            public String getName() {
                return null;
            }

            public void setName(String name) {
            }
        };
    }

    static String text(PdfStream stream) {
        // ISO-8859-1 maps every byte to one character, so the stream bytes survive as text.
        return new String(stream.buildDecodableStream().toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** The names a content uses (Do, Tf) and the names its resources hold, each with its category's initial. */
    static Set<String>[] names(PdfStream content, PdfResources resources) {
        Set<String> used = new LinkedHashSet<String>(), held = new LinkedHashSet<String>();
        // A name followed by an optional operand and then Do or Tf counts as used: /Im1 Do gives
        // DIm1, and /F1 12 Tf gives TF1.
        for (Matcher m = Pattern.compile("/(\\S+) (\\S+ )?(Do|Tf)").matcher(text(content)); m.find();)
            used.add(m.group(3).charAt(0) + m.group(1));
        // Held names get D for XObject entries and T for fonts, matching the used prefixes so that
        // the two sets can be compared.
        for (String category : new String[] {"XObject", "Font"})
            if (resources.getExtraEntries().get(category) != null)
                for (String name : ((DelayableObject) resources.getExtraEntries().get(category)).getExtraEntries().keySet())
                    held.add((category.equals("Font") ? "T" : "D") + name);
        return new Set[] {used, held};
    }

    static Object resource(PdfResources resources, String category, String name) {
        return ((DelayableObject) resources.getExtraEntries().get(category)).getExtraEntries().get(name);
    }

    static Object xObject(PdfPage page, String name) {
        return resource(page.getResources(), "XObject", name);
    }

    /**
     * Issue 34: a document written through the PDF device. Page 1: a path stroked 10 wide, an RGB image (with a profile,
     * placed with its ICC colour space), text, a template (holding the RGB image) placed twice at other bounds, an
     * imported form, a link to page 2. Page 2 (turned): a 1-bit and an 8-bit indexed image, the RGB image again, the
     * template, a text box (no default appearance: building one stops at a hidden charset name, issue 24).
     */
    @Test
    void writesGeneratedDocumentThroughPdfDevice() throws Exception {
        PdfGeneratedDocument doc = AtalaImageCompressor.createDocument();
        GlobalResources res = doc.getResources();
        AtalaImage rgb = image(PixelFormat.PIXEL_24BPP_BGR), bw = image(PixelFormat.PIXEL_1BPP_INDEXED);
        AtalaImage indexed = image(PixelFormat.PIXEL_8BPP_INDEXED);
        rgb.setColorProfile(ColorProfile.fromSrgb());
        String[] rgbNames = AtalaImageCompressor.addImageResource(res, rgb);
        String font = ((PdfFontManager) res.getFonts()).addFromFontName("Helvetica");
        // The template covers 10,10 to 50,50 and holds a stroked square and the RGB image at
        // 15,15.
        DrawingTemplate t = new DrawingTemplate(new PdfBounds(10, 10, 40, 40));
        t.getDrawingList().add(draw(r -> {
            PdfDrawingSurface s = r.getDrawingSurface();
            s.addRect(new PdfBounds(10, 10, 40, 40));
            s.stroke(new PdfLineStyle(1), PdfColorFactory.fromGray(0));
        }));
        t.getDrawingList().add(AtalaImageCompressor.createImageShapeAt(res, rgb, 15, 15));
        String template = res.getTemplates().add(t);
        PdfStream form = new PdfStream();
        // The form's scale-2 matrix must reach the imported template unchanged.
        form.setMatrix(new double[] {2, 0, 0, 2, 0, 0});
        DrawingTemplate importedTemplate = new DrawingTemplate(new PdfBounds(0, 0, 5, 5));
        ResourceImporter.importXObjectContentStream(importedTemplate, null, form);
        String imported = res.getTemplates().add(importedTemplate);

        PdfGeneratedPage p1 = new PdfGeneratedPage(), p2 = new PdfGeneratedPage();
        // Page 1 gets 300×200 bounds; page 2 keeps the 612×792 media box and is turned 90 degrees.
        p1.setBounds(new PdfBounds(0, 0, 300, 200));
        p2.setRotation(PdfPageRotation.ROTATE_90);
        p1.getDrawingList().add(draw(r -> {
            PdfDrawingSurface s = r.getDrawingSurface();
            s.addPath(Arrays.asList(PdfPathOperation.moveTo(5, 5), PdfPathOperation.lineTo(100, 150)));
            s.stroke(new PdfLineStyle(10), PdfColorFactory.fromGray(0));
            // The RGB image is placed by its image and colour-space names in a 57×21 box.
            s.placeImage(rgbNames[0], rgbNames[1], new PdfBounds(120, 20, 57, 21));
            s.placeTemplate(template, new PdfBounds(50, 50, 40, 40));
            s.placeTemplate(template, new PdfBounds(150, 100, 80, 40));
            s.placeTemplate(imported, new PdfPoint(0, 0));
            r.getTextSurface().showText("Hi", font, 12, new PdfPoint(10, 180));
        }));
        p2.getDrawingList().add(AtalaImageCompressor.createImageShapeAt(res, bw, 20, 20));
        p2.getDrawingList().add(AtalaImageCompressor.createImageShapeAt(res, indexed, 20, 40));
        p2.getDrawingList().add(AtalaImageCompressor.createImageShape(res, rgb));
        p2.getDrawingList().add(draw(r -> {
            r.getDrawingSurface().placeTemplate(template, new PdfBounds(20, 100, 40, 40));
            r.getDrawingSurface().placeImage(rgbNames[0], rgbNames[1], new PdfBounds(0, 0, 1, 1));
        }));
        // The link points at page index 1, the second page.
        p1.getAnnotations().add(new LinkAnnotation(new PdfBounds(10, 10, 50, 20), 1));
        TextBoxAnnotation box = new TextBoxAnnotation(new PdfBounds(100, 100, 80, 40), "Note");
        box.setDefaultTextAppearance(null);
        p2.getAnnotations().add(box);
        doc.getPages().add(p1);
        doc.getPages().add(p2);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(file);
        PdfDocumentRenderer device = new PdfDocumentRenderer(out);
        device.render(doc);
        out.close();
        String written = file.toString("ISO-8859-1");
        ByteArrayOutputStream again = new ByteArrayOutputStream(); // rendered again by a new device
        MemoryCacheImageOutputStream out2 = new MemoryCacheImageOutputStream(again);
        // The second file must carry the same image data as the first, which the image loop below
        // checks.
        new PdfDocumentRenderer(out2).render(doc);
        out2.close();
        String rewritten = again.toString("ISO-8859-1");

        // The pages are taken from the first device's mid-level document.
        List<PageNode> pages = device.getMLDocument().getPages().getKids();
        PdfPage a = (PdfPage) pages.get(0), b = (PdfPage) pages.get(1);
        assertEquals(new Rectangle2D.Float(0, 0, 300, 200), a.getMediaBox());
        assertEquals(new Rectangle2D.Float(0, 0, 612, 792), b.getMediaBox());
        assertEquals(90, b.getRotate());
        // each resource dictionary names what its content uses (forms: the template and the imported one)
        Set<String>[] names = names(a.getContents().get(0), a.getResources());
        assertEquals(names[0], names[1]);
        assertEquals("[DIm1, D1, D2, TF1]", names[0].toString());
        assertTrue(written.contains("/CS1 [/ICCBased  R ]") && written.contains("/BaseFont /Helvetica") && written.contains("/Subtype /Form"));
        names = names(b.getContents().get(0), b.getResources());
        // Page 2 uses the 1-bit image Im2, the indexed Im3, the RGB Im1 and the form D1 again.
        assertEquals("[DIm2, DIm3, DIm1, D1]", names[0].toString());
        assertEquals(names[0], names[1]);
        // Both pages share one colour-space object for the profile.
        assertSame(resource(a.getResources(), "ColorSpace", "CS1"), resource(b.getResources(), "ColorSpace", "CS1"));
        // one form for the template, its content from the inherited state, its matrix moving its bounds to 0 0
        PdfStream f = (PdfStream) xObject(a, template);
        assertSame(f, xObject(b, template));
        // The template's bounds start at 10,10, so its matrix translates by −10,−10.
        assertArrayEquals(new double[] {1, 0, 0, 1, -10, -10}, f.getMatrix(), 0);
        // The form starts with the square drawn under a full line state: rectangle, cap 0, join 0,
        // miter 10, width 1, solid dash and black stroke.
        assertTrue(text(f).startsWith("q\n10 10 40 40 re\n0 J\n0 j\n10 M\n1 w\n[] 0 d\n0 G\nS\nQ\nq\n"), text(f));
        assertEquals("[DIm1]", names(f, f.getResources())[0].toString());
        // The image inside the form is the same object as page 1's Im1.
        assertSame(xObject(a, rgbNames[0]), resource(f.getResources(), "XObject", "Im1"));
        assertArrayEquals(form.getMatrix(), ((PdfStream) xObject(a, imported)).getMatrix(), 0);
        // the images as compressed by the first compressor with its best codec, their data in both files, each filter once
        for (Object[] image : new Object[][] {{a, "Im1", rgb, PdfImageCodec.DCT, "DCTDecode"}, {b, "Im2", bw, PdfImageCodec.CCITT_GROUP_4,
                "CCITTFaxDecode"}, {b, "Im3", indexed, PdfImageCodec.FLATE, "FlateDecode"}}) {
            // Each image's encoded data must appear in both files along with its filter, and must
            // decode within a tolerance of 8 for DCT and exactly otherwise.
            PdfImage im = (PdfImage) xObject((PdfPage) image[0], (String) image[1]);
            byte[] data = im.buildDecodableStream().toByteArray();
            for (String w : new String[] {written, rewritten})
                assertTrue(w.contains(new String(data, "ISO-8859-1")) && w.contains("/Filter [/" + image[4] + " ]"));
            // Three channels are passed, but only the DCT decode checks them.
            byte[] expected = expected((AtalaImage) image[2])[0], actual = decode(data, (PdfImageCodec) image[3], 3);
            // The 1-bit image's padding bits are masked as in the codec test.
            for (int i = 2; image[2] == bw && i < actual.length; i += 3) {
                actual[i] &= 0xE0;
                expected[i] &= 0xE0;
            }
            assertSamples(expected, actual, image[2] == rgb ? 8 : 0, (String) image[1]);
        }
        // the annotations, projected: a link to page 2, a text box
        assertSame(b, ((GoToAction) a.getAnnots().get(0).getA()).getD().getPage().getPage());
        assertEquals("Note", ((FreeTextAnnot) b.getAnnots().get(0)).getContents());
        assertTrue(written.contains("/Subtype /Link") && written.contains("/Contents (Note)"));
    }
}
