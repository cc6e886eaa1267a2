package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.codec.TiffCompression;
import com.ixleza.imaging.codec.TiffDecoder;
import com.ixleza.imaging.codec.TiffEncoder;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.licensing.IxlezaLicenseException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objenesis.ObjenesisStd;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * C16: multi-page TIFF. TiffDocument's constructors check the licence (TiffDocument.java:33), and
 * so do combine (through them) and loadPages (TiffDecoder.getImageInfo makes an ImageInfo, whose
 * constructor checks it, ImageInfo.java:45). The tests make the document without its constructor
 * and list the pages as loadPages does, frame by frame, then run save.
 */
class TiffDocumentTest {
    @TempDir
    File dir;

    private static int rgb(int page, int x, int y) {
        return ((page * 90 + x * 2) & 0xFF) << 16 | (y * 4) << 8 | (x * y) & 0xFF;
    }

    /** a 1-bit page (G4, through TiffEncoder) and a two-page 24-bit file in INTEL order */
    private File[] inputs() throws IOException {
        AtalaImage bw = new AtalaImage(37, 21, PixelFormat.PIXEL_1BPP_INDEXED);
        PixelAccessor pa = bw.getPixelMemory().acquirePixelAccessor();
        for (int y = 0; y < 21; y++)
            pa.acquireScanline(y)[y / 8] = (byte) 0xF0;
        pa.dispose();
        File one = new File(dir, "bw.tif");
        TiffEncoder encoder = new TiffEncoder();
        encoder.setCompression(TiffCompression.GROUP_4_FAX_ENCODING);
        try (ImageOutputStream out = new FileImageOutputStream(one)) {
            encoder.save(out, bw, null);
        }
        File two = new File(dir, "rgb.tif");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = new FileImageOutputStream(two)) {
            out.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int page = 0; page < 2; page++) {
                BufferedImage bi = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 60; y++)
                    for (int x = 0; x < 100; x++)
                        bi.setRGB(x, y, rgb(page, x, y));
                writer.writeToSequence(new IIOImage(bi, null, null), null);
            }
            writer.endWriteSequence();
        }
        writer.dispose();
        return new File[]{one, two, grayIntel()};
    }

    /** a 6x4 16-bit grey TIFF in INTEL order, two strips, 150 dpi, written by hand */
    private File grayIntel() throws IOException {
        ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{'I', 'I', 42, 0}).putInt(72);
        for (int i = 0; i < 24; i++)
            b.putShort(8 + 2 * i, (short) (i * 0x0102));
        b.position(56).putInt(8).putInt(32).putInt(150).putInt(1);
        int[][] tags = {{256, 3, 1, 6}, {257, 3, 1, 4}, {258, 3, 1, 16}, {259, 3, 1, 1}, {262, 3, 1, 1},
                {273, 4, 2, 56}, {278, 3, 1, 2}, {279, 3, 2, 24 | 24 << 16}, {282, 5, 1, 64}, {283, 5, 1, 64}};
        b.position(72).putShort((short) tags.length);
        for (int[] t : tags) {
            b.putShort((short) t[0]).putShort((short) t[1]).putInt(t[2]);
            if (t[1] == 3 && t[2] == 1)
                b.putShort((short) t[3]).putShort((short) 0);
            else
                b.putInt(t[3]);
        }
        b.putInt(0);
        File f = new File(dir, "gray.tif");
        Files.write(f.toPath(), Arrays.copyOf(b.array(), b.position()));
        return f;
    }

    private static TiffDocument open(ImageInputStream in) throws Exception {
        TiffDocument doc = new ObjenesisStd().newInstance(TiffDocument.class);
        Field pages = TiffDocument.class.getDeclaredField("pages");
        pages.setAccessible(true);
        pages.set(doc, new TiffPageCollection());
        int frames = new TiffDecoder().getFrameCount(in);
        for (int i = 0; i < frames; i++)
            doc.getPages().add(new TiffPage(in, i, null, null, null));
        return doc;
    }

    private static void assertPage(ImageInputStream in, int frame, int page) throws IOException {
        BufferedImage bi = new TiffDecoder().read(in, frame, null).toBufferedImage();
        assertEquals(100, bi.getWidth());
        for (int y = 0; y < 60; y++)
            for (int x = 0; x < 100; x++)
                assertEquals(rgb(page, x, y), bi.getRGB(x, y) & 0xFFFFFF);
    }

    @Test
    void combineAndReadBack() throws Exception {
        File[] in = inputs();
        File out = new File(dir, "combined.tif");
        assertThrows(IxlezaLicenseException.class, () -> TiffDocument.combine(out.getPath(), in[0].getPath(), in[1].getPath()));

        // what combine does after the licence check
        try (ImageInputStream a = new FileImageInputStream(in[0]); ImageInputStream b = new FileImageInputStream(in[1]);
             ImageInputStream g = new FileImageInputStream(in[2]);
             ImageOutputStream o = new FileImageOutputStream(out)) {
            TiffDocument doc = open(a);
            doc.getPages().add(open(b).getPages());
            doc.getPages().add(open(g).getPages());
            assertFalse(doc.validOutputStream(null));
            doc.save(o);
        }
        try (ImageInputStream c = new FileImageInputStream(out)) {
            TiffDecoder decoder = new TiffDecoder();
            assertTrue(decoder.isValidFormat(c));
            assertEquals(4, decoder.getFrameCount(c));
            AtalaImage bw = decoder.read(c, 0, null);
            assertEquals(PixelFormat.PIXEL_1BPP_INDEXED, bw.getPixelFormat());
            assertEquals(37, bw.getWidth());
            PixelAccessor pa = bw.getPixelMemory().acquirePixelAccessor();
            for (int y = 0; y < 21; y++)
                for (int i = 0; i < 5; i++)
                    assertEquals(i == y / 8 ? (byte) 0xF0 : 0, pa.getReadOnlyScanline(y)[i]);
            assertPage(c, 1, 0);
            assertPage(c, 2, 1);
            // the INTEL file's page: its tag values and 16-bit samples turned to MAC order
            assertEquals(150.0, decoder.read(c, 3, null).getResolution().getX());
            ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
            c.seek(0);
            reader.setInput(c);
            for (int x = 0; x < 6; x++)
                assertEquals((18 + x) * 0x0102, reader.read(3).getRaster().getSample(x, 3, 0));
            assertThrows(IxlezaLicenseException.class, () -> decoder.getImageInfo(c, 0));
        }
    }

    // 16-bit pages that ImageIO wrote (MAC order) with Deflate and PackBits after an INTEL page
    @Test
    void compressedPagesOfTheOtherOrder() throws Exception {
        BufferedImage bi = new BufferedImage(6, 4, BufferedImage.TYPE_USHORT_GRAY);
        for (int i = 0; i < 24; i++)
            bi.getRaster().setSample(i % 6, i / 6, 0, i * 0x0102);
        File packed = new File(dir, "packed.tif"), out = new File(dir, "combined.tif");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream o = new FileImageOutputStream(packed)) {
            writer.setOutput(o);
            writer.prepareWriteSequence(null);
            for (String type : new String[]{"Deflate", "PackBits"}) {
                ImageWriteParam param = writer.getDefaultWriteParam();
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionType(type);
                writer.writeToSequence(new IIOImage(bi, null, null), param);
            }
            writer.endWriteSequence();
        }
        try (ImageInputStream g = new FileImageInputStream(grayIntel()); ImageInputStream p = new FileImageInputStream(packed);
             ImageOutputStream o = new FileImageOutputStream(out)) {
            TiffDocument doc = open(g);
            doc.getPages().add(open(p).getPages());
            doc.save(o);
        }
        ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
        try (ImageInputStream c = new FileImageInputStream(out)) {
            reader.setInput(c);
            for (int page = 0; page < 3; page++)
                assertArrayEquals(bi.getRaster().getPixels(0, 0, 6, 4, (int[]) null), reader.read(page).getRaster().getPixels(0, 0, 6, 4, (int[]) null));
        }
    }

    @Test
    void pagesChangedAndSaved() throws Exception {
        File[] in = inputs();
        File out = new File(dir, "reordered.tif");
        try (FileImageOutputStream a = new FileImageOutputStream(in[1])) {
            TiffDocument doc = open(a);
            // a stream the pages are read from is no place to save them
            assertFalse(doc.validOutputStream(a));
            assertThrows(IllegalArgumentException.class, () -> doc.save(a));
            doc.getPages().add(doc.getPages().remove(0));
            doc.getPages().add(doc.getPages().get(0));
            doc.save(out.getPath());
        }
        try (ImageInputStream c = new FileImageInputStream(out)) {
            assertEquals(3, new TiffDecoder().getFrameCount(c));
            assertPage(c, 0, 1);
            assertPage(c, 1, 0);
            assertPage(c, 2, 1);
        }
    }

    @Test
    void formatCheckRestoresPosition() throws IOException {
        ImageInputStream png = new MemoryCacheImageInputStream(new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13}));
        assertFalse(new TiffDecoder().isValidFormat(png));
        assertEquals(0, png.getStreamPosition());
        assertFalse(new TiffDecoder().isValidFormat(new MemoryCacheImageInputStream(new ByteArrayInputStream(new byte[]{'I', 'I'}))));
        assertThrows(IOException.class, () -> new TiffFile().read(png));
    }
}
