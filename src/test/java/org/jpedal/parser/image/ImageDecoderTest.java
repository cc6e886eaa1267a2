/*
 * Writes image XObjects as PDF text, parses them with ObjectParser, decodes them with
 * ImageDecoder, and compares the pixels of the PNG written to imageDir with the samples given.
 * decode() deletes any old PNG first, so a stale file cannot pass. It marks the decoder inline so
 * these plain images are decoded at all, and fails with the error log's contents when
 * decodeState.success is false. The last two tests cover an image that is skipped, and a printed
 * mask whose pixels go to imageWriter and whose placement goes to imageRecorder.
 */
package org.jpedal.parser.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import org.jpedal.io.ErrorLog;
import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.io.ObjectParser;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.objects.raw.PdfObject;
import org.junit.jupiter.api.Test;

/**
 * J22: image XObjects (grey, RGB, indexed; raw and Flate) decoded with their colour space to the pixels put in
 */
class ImageDecoderTest {

    private final PdfObjectReader reader = new PdfObjectReader();

    /** an image object parsed from its PDF text with the sample bytes as its stream */
    private PdfObject image(String dict, final byte[] samples, final boolean flate) throws Exception {
        byte[] data = samples;
        if (flate) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(out)) {
                deflate.write(samples);
            }
            data = out.toByteArray();
            // DeflaterOutputStream writes zlib data, the format FlateDecode reads, and the Filter
            // entry is inserted before the closing >>.
            dict = dict.replace(">>", "/Filter /FlateDecode >>");
        }
        final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // Length is the byte count of the stored, possibly compressed, data. ISO-8859-1 keeps each
        // header character to one byte.
        pdf.write(("9 0 obj " + dict.replace(">>", "/Length " + data.length + " >>") + "\nstream\n").getBytes("ISO-8859-1"));
        pdf.write(data);
        pdf.write("\nendstream\nendobj".getBytes());
        final PdfObject obj = new PdfObject("9 0 R");
        // The parser fills obj from the object text starting at offset 0; obj carries the same 9 0
        // reference that the header declares.
        new ObjectParser(reader).parse(obj, 0, pdf.toByteArray());
        return obj;
    }

    private int[] decode(final PdfObject obj, final int w, final int h) throws Exception {
        final ErrorLog log = new ErrorLog();
        final ImageDecoder decoder = new ImageDecoder(1, new ObjectStore(reader), null, null, log, null, 0,
                new GraphicsStateParams(), null, "imgtest.pdf");
        decoder.isInline = true;
        new File(decoder.imageDir, "Im1.png").delete();
        decoder.decode("Im1", 0, obj);
        assertTrue(decoder.decodeState.success, log.getErrors().toString());
        final BufferedImage saved = ImageIO.read(new File(decoder.imageDir, "Im1.png"));
        // getRGB fills the array row by row with w × h ints, so pixel (x, y) is at index y × w +
        // x.
        return saved.getRGB(0, 0, w, h, null, 0, w);
    }

    @Test
    void greyRgbAndIndexedImages() throws Exception {
        final int[] grey = decode(image("<< /Type /XObject /Subtype /Image /Width 2 /Height 2 /ColorSpace /DeviceGray /BitsPerComponent 8 >>",
                new byte[]{0, (byte) 255, (byte) 128, 64}, false), 2, 2);
        // Grey levels are copied into all three channels: 128 gives 0x808080 and 64 gives
        // 0x404040.
        assertEquals(0x000000, grey[0] & 0xffffff);
        assertEquals(0xffffff, grey[1] & 0xffffff);
        assertEquals(0x808080, grey[2] & 0xffffff);
        assertEquals(0x404040, grey[3] & 0xffffff);

        final int[] rgb = decode(image("<< /Width 2 /Height 1 /ColorSpace /DeviceRGB /BitsPerComponent 8 >>",
                new byte[]{(byte) 255, 0, 0, 0, 0, (byte) 255}, true), 2, 1);
        assertEquals(0xff0000, rgb[0] & 0xffffff);
        assertEquals(0x0000ff, rgb[1] & 0xffffff);

        //2-bit indexes into a palette of 3 colours, rows padded to a byte
        final int[] indexed = decode(image("<< /Width 3 /Height 2 /ColorSpace [/Indexed /DeviceRGB 2 <ff0000 00ff00 0000ff>] /BitsPerComponent 2 >>",
                new byte[]{(byte) 0b00011000, (byte) 0b10010000}, true), 3, 2);
        assertEquals(0xff0000, indexed[0] & 0xffffff);
        assertEquals(0x00ff00, indexed[1] & 0xffffff);
        assertEquals(0x0000ff, indexed[2] & 0xffffff);
        assertEquals(0x0000ff, indexed[3] & 0xffffff);
        assertEquals(0x00ff00, indexed[4] & 0xffffff);
        assertEquals(0xff0000, indexed[5] & 0xffffff);

        //a spot colour: full tint green, no tint white, through the tint function into the RGB alternate
        final int[] spot = decode(image("<< /Width 2 /Height 1 /ColorSpace [/Separation /Spot /DeviceRGB << /FunctionType 2 /Domain [0 1] "
                + "/C0 [1 1 1] /C1 [0 1 0] /N 1 >>] /BitsPerComponent 8 >>", new byte[]{(byte) 255, 0}, false), 2, 1);
        assertEquals(0x00ff00, spot[0] & 0xffffff);
        assertEquals(0xffffff, spot[1] & 0xffffff);
    }

    @Test
    void plainImagesAreLeftToOtherDecoders() throws Exception {
        //not inline, mask, stencil or transparent: nothing is decoded or written
        final ImageDecoder decoder = new ImageDecoder(1, new ObjectStore(reader), null, null, new ErrorLog(), null, 0,
                new GraphicsStateParams(), null, "imgtest2.pdf");
        new File(decoder.imageDir, "Im2.png").delete();
        decoder.decode("Im2", 0, image("<< /Width 1 /Height 1 /ColorSpace /DeviceGray /BitsPerComponent 8 >>", new byte[]{1}, false));
        assertFalse(new File(decoder.imageDir, "Im2.png").exists());
    }

    @Test
    void printedImagesGoToTheWriterAndRecorder() throws Exception {
        // isMask and printing set below send the decoded image to imageWriter and its placement to
        // imageRecorder, which the assertions read instead of a PNG file.
        final ImageDecoder decoder = new ImageDecoder(3, new ObjectStore(reader), null, null, new ErrorLog(), null, 0,
                new GraphicsStateParams(), null, null);
        decoder.isMask = true;
        decoder.decodeState.printing = true;
        decoder.keepSinglePixel = true; //a one-pixel image is dropped unless kept
        // The matrix scales x by 20 and y by 10 and moves the image to (5,6). The recorded entries
        // 1 and 3 match the x move 5 and the x scale 20.
        decoder.transform.matrix = new float[][]{{20, 0, 0}, {0, 10, 0}, {5, 6, 1}};
        // The mask sample 0x80 sets the one pixel's top bit, and the written image reads white
        // there.
        decoder.decode("Im3", 0, image("<< /Width 1 /Height 1 /ImageMask true >>", new byte[]{(byte) 0x80}, false));
        assertEquals(1, decoder.imageWriter.images.size());
        assertEquals(0xffffff, decoder.imageWriter.images.get(0).getRGB(0, 0) & 0xffffff);
        // The placement is recorded under the image name with a leading "-".
        final float[] place = decoder.imageRecorder.recorded.get("-Im3");
        assertEquals(3, place[0]);
        assertEquals(5, place[1]);
        assertEquals(20, place[3]);
        decoder.keepSinglePixel = false;
        // Without keepSinglePixel the same one-pixel mask is dropped, so the writer still holds
        // just the one earlier image.
        decoder.decode("Im4", 0, image("<< /Width 1 /Height 1 /ImageMask true >>", new byte[]{(byte) 0x80}, false));
        assertEquals(1, decoder.imageWriter.images.size());
    }
}
