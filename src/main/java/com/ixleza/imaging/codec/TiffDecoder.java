/*
 * Answers format checks, page counts, page details and page reads for TIFF input. Each call makes
 * a fresh javax.imageio TIFF reader, rewinds the stream to 0 and points the reader at it, so the
 * calls need no order and always read from the stream's start. The reader is disposed in a
 * finally. Page details come from the page's TIFF directory: bits per sample, samples per pixel
 * and photometric interpretation pick the pixel format, and the resolution tags give the dots per
 * inch carried by both the page details and the decoded pages.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.internals.ProgressUtil;

import java.awt.Dimension;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the pages of TIFF files; the javax.imageio TIFF reader decodes them.
 */
public class TiffDecoder extends MultiFramedImageDecoder {

    @Override
    public boolean isValidFormat(ImageInputStream source) throws IOException {
        // A TIFF starts with a byte-order mark followed by 42 in that byte order: II for
        // little-endian or MM for big-endian.
        return startsWith(source, new byte[]{'I', 'I', 42, 0}) || startsWith(source, new byte[]{'M', 'M', 0, 42});
    }

    @Override
    public int getFrameCount(ImageInputStream source) throws IOException {
        ImageReader reader = reader(source);
        try {
            // Passing true lets the reader scan every page, so the count is exact even though it
            // means reading through the whole file.
            return reader.getNumImages(true);
        } finally {
            reader.dispose();
        }
    }

    @Override
    public ImageInfo getImageInfo(ImageInputStream source, int frame) throws IOException {
        ImageReader reader = reader(source);
        try {
            TIFFDirectory dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(frame));
            // These are the TIFF tags BitsPerSample (258), SamplesPerPixel (277) and
            // PhotometricInterpretation (262), first value of each. Absent tags count as 1, so a
            // page with none of them comes out 1-bit indexed.
            int bits = intField(dir, 258, 1);
            int samples = intField(dir, 277, 1);
            int photometric = intField(dir, 262, 1);
            PixelFormat format;
            // Photometric 5 with three or more samples wins over the bit depth. Examples: 4
            // samples of 8 bits with photometric 2 give 32-bit BGRA; 1 sample of 4 bits with
            // photometric 3 gives 4-bit indexed; 1 sample of 8 bits with photometric 1 gives 8-bit
            // grey.
            if (samples >= 3 && photometric == 5)
                format = PixelFormat.PIXEL_32BPP_CMYK;
            else if (samples >= 3 && bits == 16)
                format = samples == 3 ? PixelFormat.PIXEL_48BPP_BGR : PixelFormat.PIXEL_64BPP_BGRA;
            else if (samples >= 3)
                format = samples == 3 ? PixelFormat.PIXEL_24BPP_BGR : PixelFormat.PIXEL_32BPP_BGRA;
            else if (samples == 2)
                format = PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA;
            else if (bits == 1)
                format = PixelFormat.PIXEL_1BPP_INDEXED;
            else if (photometric == 3)
                format = bits <= 4 ? PixelFormat.PIXEL_4BPP_INDEXED : PixelFormat.PIXEL_8BPP_INDEXED;
            else
                format = bits == 16 ? PixelFormat.PIXEL_16BPP_GRAYSCALE : PixelFormat.PIXEL_8BPP_GRAYSCALE;
            // The bit depth passed on is per sample, not per pixel; the last argument is the page
            // count of the whole file.
            return new ImageInfo(new Dimension(reader.getWidth(frame), reader.getHeight(frame)), bits,
                    resolution(dir), format, reader.getNumImages(true));
        } finally {
            reader.dispose();
        }
    }

    @Override
    public AtalaImage read(ImageInputStream source, int frame, ProgressEventHandler progress) throws IOException {
        ImageReader reader = reader(source);
        try {
            // The whole page is decoded at once, so progress is reported once, as step 1 of 1,
            // after decoding.
            AtalaImage image = AtalaImage.fromBufferedImage(reader.read(frame));
            image.setResolution(resolution(TIFFDirectory.createFromMetadata(reader.getImageMetadata(frame))));
            ProgressUtil.makeProgress(progress, this, 1, 1);
            return image;
        } finally {
            reader.dispose();
        }
    }

    private static ImageReader reader(ImageInputStream source) throws IOException {
        // Takes the first TIFF reader javax.imageio offers; seek(0) places it at the stream's
        // start whatever position earlier calls left.
        ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
        source.seek(0);
        reader.setInput(source);
        return reader;
    }

    private static int intField(TIFFDirectory dir, int tag, int absent) {
        TIFFField field = dir.getTIFFField(tag);
        // Only the first value of a many-valued tag is read.
        return field == null ? absent : field.getAsInt(0);
    }

    /**
     * @return the resolution in dots per inch, 96 when the file has none
     */
    private static Dpi resolution(TIFFDirectory dir) {
        TIFFField x = dir.getTIFFField(282);
        TIFFField y = dir.getTIFFField(283);
        // Tag 296 is ResolutionUnit, taken as 2 (inch) when absent. Unit 1 means no unit, so with
        // it, or with either XResolution (282) or YResolution (283) missing, 96 dpi is assumed.
        if (x == null || y == null || intField(dir, 296, 2) == 1)
            return new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
        // Unit 3 is centimetres, so 118.11 per cm times 2.54 gives 300 dpi. Any other unit value
        // is taken as inches.
        double perInch = intField(dir, 296, 2) == 3 ? 2.54 : 1;
        return new Dpi(x.getAsDouble(0) * perInch, y.getAsDouble(0) * perInch, ResolutionUnit.DOTS_PER_INCH);
    }
}
