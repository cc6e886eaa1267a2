package com.ixleza.joltimage.pdfdoc.bridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.generating.rendering.PageContentContext;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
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

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.filter.FilterFactory;
import org.junit.jupiter.api.Test;

class AtalaImageCompressorTest {
    private static final int W = 19, H = 7;

    /** Images of each kind with smooth samples (for JPEG), made in the test. */
    private static AtalaImage image(PixelFormat format) {
        AtalaImage image = new AtalaImage(W, H, format);
        int bytes = PixelFormatUtilities.paddedRowWidth(image.getColorDepth(), W, 1);
        PixelAccessor pa = image.getPixelMemory().acquirePixelAccessor();
        for (int y = 0; y < H; y++) {
            byte[] row = pa.acquireScanline(y);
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
            if (f == PixelFormat.PIXEL_24BPP_BGR || f == PixelFormat.PIXEL_32BPP_BGRA) {
                for (int x = 0; x < W; x++) {
                    int p = x * pixelBytes;
                    color.write(new byte[] {row[p + 2], row[p + 1], row[p]}, 0, 3);
                    if (pixelBytes == 4)
                        alpha.write(row[p + 3]);
                }
            } else if (f == PixelFormat.PIXEL_16BPP_GRAYSCALE) {
                for (int x = 0; x < W; x++)
                    color.write(new byte[] {row[2 * x + 1], row[2 * x]}, 0, 2);
            } else {
                color.write(row, 0, PixelFormatUtilities.paddedRowWidth(image.getColorDepth(), W, 1));
            }
        }
        pa.dispose();
        return new byte[][] {color.toByteArray(), alpha.size() > 0 ? alpha.toByteArray() : null};
    }

    private static byte[] read(StoredStream stream) throws Exception {
        Method path = stream.getClass().getMethod("getPath");
        path.setAccessible(true);
        byte[] data = Files.readAllBytes(Paths.get((String) path.invoke(stream)));
        stream.dispose();
        return data;
    }

    private static byte[] decode(byte[] data, PdfImageCodec codec, int channels) throws Exception {
        switch (codec) {
        case FLATE:
            Inflater inflater = new Inflater();
            inflater.setInput(data);
            byte[] out = new byte[1 << 16];
            byte[] result = Arrays.copyOf(out, inflater.inflate(out));
            assertTrue(inflater.finished());
            return result;
        case DCT:
            Raster raster = ImageIO.read(new ByteArrayInputStream(data)).getRaster();
            assertEquals(channels, raster.getNumBands());
            return toBytes(raster.getPixels(0, 0, W, H, (int[]) null));
        case CCITT_GROUP_4:
            COSDictionary parms = new COSDictionary();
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
        assertEquals(2, compressors.size());
        assertTrue(compressors.get(1) instanceof AtalaJpegStreamCompressor);
        PdfImageCompressor compressor = compressors.get(0);

        AtalaImage oneBit = image(PixelFormat.PIXEL_1BPP_INDEXED);
        AtalaImage inverted = image(PixelFormat.PIXEL_1BPP_INDEXED);
        Palette whiteFirst = new Palette(2);
        whiteFirst.setEntry(0, new Color(255, 255, 255));
        whiteFirst.setEntry(1, new Color(0, 0, 0));
        inverted.setPalette(whiteFirst);
        AtalaImage indexed = image(PixelFormat.PIXEL_8BPP_INDEXED);
        for (AtalaImage image : new AtalaImage[] {oneBit, inverted, image(PixelFormat.PIXEL_8BPP_GRAYSCALE), indexed,
                image(PixelFormat.PIXEL_16BPP_GRAYSCALE), image(PixelFormat.PIXEL_24BPP_BGR),
                image(PixelFormat.PIXEL_32BPP_BGRA), image(PixelFormat.PIXEL_32BPP_CMYK)}) {
            PdfImageInformation info = compressor.getImageInformation(image, null);
            byte[][] expected = expected(image);
            if (image == inverted) {
                for (int i = 0; i < expected[0].length; i++)
                    expected[0][i] ^= 0xff;
            }
            List<PdfImageCodec> codecs = compressor.canCompress(image, ImageHandlingSkill.ANALYSIS);
            for (PdfImageCodec codec : codecs) {
                PdfCompressedImageStreamProvider result = compressor.compress(image, new TempFileStreamProvider(),
                        new PdfImageCompression(codec, new PdfDctImageCodecDetails(95)));
                String what = image.getPixelFormat() + " " + codec;
                int tolerance = codec == PdfImageCodec.DCT ? 8 : 0;
                byte[] actual = decode(read(result.getStream()), codec, info.getChannels());
                if (info.getBitsPerChannel() == 1) {
                    for (int i = 2; i < actual.length; i += 3) {
                        actual[i] &= 0xE0; // 19 pixels: the row's last 5 bits are padding
                        expected[0][i] &= 0xE0;
                    }
                }
                assertSamples(expected[0], actual, tolerance, what);
                if (expected[1] == null)
                    assertNull(result.getSecondStream(), what);
                else {
                    assertTrue(result.isSecondAlpha(), what);
                    assertSamples(expected[1], decode(read(result.getSecondStream()), codec, 1), tolerance, what + " alpha");
                }
            }
            assertEquals(W, info.getWidth());
            assertEquals(H, info.getHeight());
        }
        assertEquals(Arrays.asList(PdfImageCodec.CCITT_GROUP_4, PdfImageCodec.FLATE, PdfImageCodec.NONE),
                compressor.canCompress(oneBit, ImageHandlingSkill.ANALYSIS));
        PdfImageInformation info = compressor.getImageInformation(indexed, "CS1");
        assertEquals(PdfImageColorSpace.PALETTED, info.getColorSpaceInfo().getColorSpace());
        assertEquals(256, info.getColorSpaceInfo().getPalette().size());
        assertArrayEquals(new double[] {1, 1, 1}, info.getColorSpaceInfo().getPalette().get(255).getComponents());
        info = compressor.getImageInformation(image(PixelFormat.PIXEL_32BPP_BGRA), null);
        assertEquals(3, info.getChannels());
        assertEquals(PdfImageColorSpace.RGB, info.getColorSpaceInfo().getColorSpace());
        // not an image: a PdfException with an empty (hidden) message
        assertThrows(PdfException.class, () -> compressor.getImageInformation("x", null));
    }

    /** P9: an image with a colour profile into a document's resources and an image shape. */
    @Test
    void addsImageAndProfileToResources() throws Exception {
        GlobalResources resources = AtalaImageCompressor.createDocument().getResources();
        AtalaImage image = image(PixelFormat.PIXEL_24BPP_BGR);
        image.setColorProfile(ColorProfile.fromSrgb());
        String[] names = AtalaImageCompressor.addImageResource(resources, image);
        assertEquals(3, resources.getImages().get(names[0]).getImageInfo().getChannels());
        assertEquals(names[1], resources.getImages().get(names[0]).getImageInfo().getColorSpaceInfo().getResourceName());
        assertTrue(resources.getColorSpaces().contains(names[1]));
        // the same image again is the same resource, its profile kept once
        PageContentContext page = new PageContentContext(resources);
        AtalaImageCompressor.createImageShapeAt(resources, image, 10, 20).render(page);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(content);
        page.getGraphics().internalToStream(out);
        out.close();
        assertEquals("q\n14.25 0 0 5.25 10 20 cm\n/Im1 Do\n0.07018 0 0 0.19048 -0.70175 -3.80952 cm\nQ\n", content.toString());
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
        byte[] jpeg = new byte[plain.length + 7];
        System.arraycopy(plain, 0, jpeg, 0, 2);
        System.arraycopy(new byte[] {(byte) 0xFF, (byte) 0xFE, 0, 5, 'a', 'b', 'c'}, 0, jpeg, 2, 7);
        System.arraycopy(plain, 2, jpeg, 9, plain.length - 2);

        List<PdfImageCompressor> compressors = AtalaImageCompressor.createDocument().getResources().getImages().getCompressors();
        MemoryCacheImageInputStream source = new MemoryCacheImageInputStream(new ByteArrayInputStream(jpeg));
        assertNull(compressors.get(0).canCompress(source, ImageHandlingSkill.PERFECT));
        PdfImageCompressor compressor = compressors.get(1);
        assertNull(compressor.canCompress(new MemoryCacheImageInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3})),
                ImageHandlingSkill.PERFECT));
        assertThrows(IxlezaLicenseException.class, () -> compressor.canCompress(source, ImageHandlingSkill.PERFECT));
        assertThrows(IxlezaLicenseException.class, () -> compressor.getImageInformation(source, null));

        PdfCompressedImageStreamProvider result = compressor.compress(source, new TempFileStreamProvider(),
                new PdfDctImageCompression());
        assertArrayEquals(plain, read(result.getStream()));
        assertNull(result.getSecondStream());
    }
}
