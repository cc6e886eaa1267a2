package com.ixleza.imaging.codec.pdf;

import static com.ixleza.imaging.PixelFormat.*;
import static com.ixleza.pdfdoc.midlevel.PdfImageTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imagesources.ImageSource;
import com.ixleza.pdfdoc.midlevel.CompressionType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** P7 image XObject of the codec and P6 the PDF encoder's image sources. */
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
}
