package com.ixleza.imaging.codec.pdf;

import static com.ixleza.imaging.PixelFormat.*;
import static com.ixleza.pdfdoc.midlevel.PdfImageTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.NotSupportedException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imagesources.ImageSource;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfDocumentType;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.CompressionType;
import com.ixleza.pdfdoc.midlevel.FilterName;

import java.io.ByteArrayOutputStream;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.jupiter.api.Test;

/** P7 image XObject of the codec and P6 the PDF encoder with its image sources. */
class CodecPdfImageTest {
    @Test
    void encodesEachFormatAndWritesPaletteAndProfile() throws Exception {
        encodesEachFormat(PdfImage::new, PdfImage::getBestCompression);
        AtalaImage indexed = image(PIXEL_8BPP_INDEXED);
        indexed.getPalette().setEntry(1, new Color(10, 20, 30));
        AtalaImage rgb = image(PIXEL_24BPP_BGR);
        rgb.setColorProfile(ColorProfile.fromSrgb());
        java.lang.reflect.Field f = PdfImage.class.getDeclaredField("paletteSpace");
        f.setAccessible(true);
        String[] text = new String[1];
        write((PaletteColorSpace) f.get(new PdfImage(indexed, CompressionType.FLATE)), text);
        assertTrue(text[0].contains("<0000000A141E020202"));
        write(PdfImage.iccProfileOf(new PdfImage(rgb, CompressionType.DCT)), text);
        assertTrue(text[0].contains(new String(ColorProfile.fromSrgb().getProfileBytes(), StandardCharsets.ISO_8859_1)));
        byte[] jbig2 = {1, 2, 3}; // encoded data keep their filter
        PdfImage raw = new PdfImage(new ByteArrayImageInputStream(jbig2), 0, 3, W, H, 1, ColorSpaceType.DEVICE_GRAY, CompressionType.JBIG2);
        assertArrayEquals(jbig2, write(raw));
        assertEquals(List.of(FilterName.JBIG2_DECODE), raw.getFilter());
    }

    @Test
    void sourcesHandOutThreeImagesWithTheirPdfVersion() {
        AtalaImage[] images = {image(PIXEL_8BPP_GRAYSCALE), image(PIXEL_24BPP_BGR), image(PIXEL_16BPP_GRAYSCALE)};
        PdfEncoder encoder = new PdfEncoder();
        List<PdfImage> list = new ArrayList<>();
        for (AtalaImage i : images)
            list.add(new PdfImage(i, PdfCompressionType.AUTO));
        PdfImageListSource fromList = new PdfImageListSource(list);
        assertThrows(IndexOutOfBoundsException.class, fromList::getPdfImage);
        assertEquals(1.5, fromList.getPdfVersion(encoder)); // 16 bits per channel

        List<AtalaImage> released = new ArrayList<>();
        ImageSourcePdfSource fromSource = new ImageSourcePdfSource(new ImageSource() {
            int next;
            public boolean hasMoreImages() { return next < images.length; }
            public AtalaImage acquireNext() { return images[next++]; }
            public void release(AtalaImage image) { released.add(image); }
            public boolean getTotalImagesKnown() { return true; }
            public int getTotalImages() { return images.length; }
        });
        assertEquals(3, fromList.getCount());
        assertEquals(3, fromSource.getCount());
        List<Object> seen = new ArrayList<>();
        for (PdfImageSource s : List.of(fromList, fromSource)) {
            while (s.hasMoreImages()) {
                AtalaImage i = s.acquireNext();
                PdfImage p = s.getPdfImage();
                seen.addAll(Arrays.asList(p.getImage() == i, p.getCompression(), s.getCurrentImagePdfVersion(encoder)));
                s.release(i);
            }
        }
        List<Object> each = List.of(true, CompressionType.DCT, 1.4, true, CompressionType.FLATE, 1.4, true, CompressionType.FLATE, 1.5);
        List<Object> both = new ArrayList<>(each);
        both.addAll(each);
        assertEquals(both, seen);
        assertEquals(Arrays.asList(images), released);
        assertThrows(NullPointerException.class, fromSource::getPdfImage);
    }

    interface Save {
        int to(ImageOutputStream out) throws Exception;
    }

    static String save(Save s) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        assertEquals(s.to(out), out.length());
        out.flush();
        return bytes.toString(StandardCharsets.ISO_8859_1);
    }

    @Test
    void encoderWritesEachImageAsAPage() throws Exception {
        PdfEncoder encoder = new PdfEncoder();
        AtalaImage rgb = image(PIXEL_24BPP_BGR), gray16 = image(PIXEL_16BPP_GRAYSCALE);
        rgb.setResolution(new Dpi(48, 96, ResolutionUnit.DOTS_PER_INCH));
        String text = save(out -> encoder.save(out, rgb, null));
        // the header's text (PdfDocumentWriter stringTable[23]) and all numbers (PdfIndentingWriter's formats) are hidden:
        // the version alone starts the file
        assertTrue(text.startsWith("1.4 "), text);
        for (String s : new String[] {"/Type /XObject", "/Subtype /Image", "/ColorSpace /DeviceRGB", "/Filter [/FlateDecode ]",
                "/Resources <<", "/XObject <<", "/Im1  R", "/Type /Page ", "/Contents [ R ]", "/MediaBox [", "/Kids [ R ]"})
            assertTrue(text.contains(s), s);
        // 16x8 pixels at 48x96 dpi: a page of 24x6 points (the MediaBox's numbers are hidden), the image drawn over it
        assertTrue(text.contains("stream\nq\n24 0 0 6 0 0 cm\n/Im1 Do\nQ\n"));
        byte[] data = text.substring(text.indexOf("stream\n") + 7).getBytes(StandardCharsets.ISO_8859_1);
        assertArrayEquals(samples(rgb), decode(data, CompressionType.FLATE, 3));

        assertTrue(save(out -> encoder.save(out, gray16, null)).startsWith("1.5 "));
        encoder.setDocumentType(PdfDocumentType.PDF_A_1B);
        assertTrue(save(out -> encoder.save(out, gray16, null)).startsWith("1.4 "));

        // an image source: each page written before its image is given back; the 16-bit one raises 1.4 to 1.5
        // (not for PDF/A-1b) by rewriting the header's last digit, which lands after "1.4" as the header's other texts are hidden
        List<Object> seen = new ArrayList<>();
        Save source = out -> encoder.save(out, new ImageSource() {
            int next;
            public boolean hasMoreImages() { return next < 2; }
            public AtalaImage acquireNext() { return next++ == 0 ? rgb : gray16; }
            public void release(AtalaImage image) { seen.add(image); }
            public boolean getTotalImagesKnown() { return true; }
            public int getTotalImages() { return 2; }
        }, (sender, current, total) -> seen.add(current + "/" + total));
        assertTrue(save(source).startsWith("1.4 "));
        encoder.setDocumentType(null);
        text = save(source);
        assertEquals(List.of(rgb, "1/2", gray16, "2/2", rgb, "1/2", gray16, "2/2"), seen);
        assertTrue(text.startsWith("1.45"));
        assertEquals(3, text.split("/Type /Page ").length);

        // JPEG quality handed on; each format the encoder names is written, each other refused
        AtalaImage gray = image(PIXEL_8BPP_GRAYSCALE);
        int q80 = save(out -> encoder.save(out, gray, null)).length();
        encoder.setCompression(new PdfCodecCompression(PdfCompressionType.AUTO, 5));
        assertTrue(save(out -> encoder.save(out, gray, null)).length() < q80);
        for (PixelFormat f : PixelFormat.values()) {
            if (encoder.isPixelFormatSupported(f))
                save(out -> encoder.save(out, image(f), null));
            else
                assertThrows(NotSupportedException.class, () -> save(out -> encoder.save(out, image(f), null)));
        }
    }
}
