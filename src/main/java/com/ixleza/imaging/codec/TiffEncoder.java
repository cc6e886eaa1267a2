/*
 * Saves one image as a single TIFF page through the javax.imageio TIFF writer. The image first
 * becomes a BufferedImage: 1-bit and 8-bit indexed images and 8-bit and 16-bit grey images get a
 * raster of their own type, filled by copying the image's rows; other formats use the image's own
 * RGB or ARGB copy. The chosen compression goes into the write parameters. The writer's default
 * metadata for that image type and those parameters becomes a TIFF directory, and resolution
 * fields are added to it before writing. The byte count returned is how far the output stream
 * moved.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.internals.ProgressUtil;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as a one-page TIFF file with its resolution; the javax.imageio TIFF writer
 * encodes it. 1-bit, 8-bit indexed, 8-bit and 16-bit grey images are written as they are, others as RGB
 * (ARGB with alpha).
 */
public class TiffEncoder extends ImageEncoder {
    /**
     * Formats this encoder lists as accepted; only the first four keep their own layout in
     * toBufferedImage.
     */
    private static final PixelFormat[] SUPPORTED = {PixelFormat.PIXEL_1BPP_INDEXED, PixelFormat.PIXEL_8BPP_INDEXED,
            PixelFormat.PIXEL_8BPP_GRAYSCALE, PixelFormat.PIXEL_16BPP_GRAYSCALE, PixelFormat.PIXEL_24BPP_BGR,
            PixelFormat.PIXEL_32BPP_BGRA};

    /**
     * Read on every save, so a change takes effect from the next save.
     */
    private TiffCompression compression = TiffCompression.NO_COMPRESSION;

    public TiffCompression getCompression() {
        return compression;
    }

    /**
     * @param compression GROUP_4_FAX_ENCODING takes 1-bit images only
     */
    public void setCompression(TiffCompression compression) {
        this.compression = compression;
    }

    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        return SUPPORTED;
    }

    @Override
    public int save(ImageOutputStream dest, AtalaImage image, ProgressEventHandler progress) throws IOException {
        BufferedImage bi = toBufferedImage(image);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try {
            ImageWriteParam param = writer.getDefaultWriteParam();
            // Without a writer name the page is written uncompressed; otherwise MODE_EXPLICIT must
            // be set before a compression type can be.
            if (compression.imageIOName == null) {
                param.setCompressionMode(ImageWriteParam.MODE_DISABLED);
            } else {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionType(compression.imageIOName);
            }
            // Built from this image type and these parameters, so its default fields match what
            // the writer produces for bi with this compression.
            IIOMetadata defaults = writer.getDefaultImageMetadata(new ImageTypeSpecifier(bi), param);
            TIFFDirectory dir = TIFFDirectory.createFromMetadata(defaults);
            BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
            // Resolution is stored as dots per inch: the image's X and Y values become rationals
            // and the unit is set to inch.
            dir.addTIFFField(rational(tags.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION), image.getResolution().getX()));
            dir.addTIFFField(rational(tags.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION), image.getResolution().getY()));
            dir.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT),
                    BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
            // Taken before writing, so the result counts only this page's bytes even if the stream
            // already holds data.
            long start = dest.getStreamPosition();
            writer.setOutput(dest);
            writer.write(null, new IIOImage(bi, null, dir.getAsMetadata()), param);
            // Flushes the written bytes to the stream's destination before progress is reported
            // and the count returned.
            dest.flush();
            ProgressUtil.makeProgress(progress, this, 1, 1);
            // The byte count is narrowed to int, so a count above Integer.MAX_VALUE wraps.
            return (int) (dest.getStreamPosition() - start);
        } finally {
            writer.dispose();
        }
    }

    private static TIFFField rational(TIFFTag tag, double value) {
        // Keeps two decimal places: 300 dpi is stored as 30000/100, and 72.456 rounds to 7246/100.
        return new TIFFField(tag, TIFFTag.TIFF_RATIONAL, 1, new long[][]{{Math.round(value * 100), 100}});
    }

    /**
     * A 1-bit or 8-bit indexed image with its palette, or an 8-bit or 16-bit grey image, with the
     * image's rows; else the image's RGB or ARGB copy.
     */
    private static BufferedImage toBufferedImage(AtalaImage image) {
        int w = image.getWidth();
        BufferedImage bi;
        int stride;
        // 1 for 1-bit indexed, else 8; it is used as a depth only in the indexed branch.
        int bits = image.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED ? 1 : 8;
        if (bits == 1 || image.getPixelFormat() == PixelFormat.PIXEL_8BPP_INDEXED) {
            Palette p = image.getPalette();
            // A 1-bit image keeps at most 2 palette entries and an 8-bit one at most 256, so a
            // 256-entry palette on a 1-bit image gives n = 2.
            int n = Math.min(1 << bits, p.getColors());
            byte[] r = new byte[n], g = new byte[n], b = new byte[n];
            for (int i = 0; i < n; i++) {
                Color c = p.getEntry(i);
                r[i] = (byte) c.getR();
                g[i] = (byte) c.getG();
                b[i] = (byte) c.getB();
            }
            // The IndexColorModel depth matches the raster: 1-bit goes into a packed binary image,
            // 8-bit into a byte-indexed one.
            bi = new BufferedImage(w, image.getHeight(), bits == 1 ? BufferedImage.TYPE_BYTE_BINARY
                    : BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(bits, n, r, g, b));
            // Bytes of pixel data per row without padding: width 10 at 1 bit gives (10 + 7) / 8 =
            // 2.
            stride = (w * bits + 7) / 8;
        } else if (image.getPixelFormat() == PixelFormat.PIXEL_8BPP_GRAYSCALE) {
            bi = new BufferedImage(w, image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            stride = w;
        } else if (image.getPixelFormat() == PixelFormat.PIXEL_16BPP_GRAYSCALE) {
            bi = new BufferedImage(w, image.getHeight(), BufferedImage.TYPE_USHORT_GRAY);
            // Two bytes per grey sample; these bytes are gathered first and turned into shorts
            // below.
            stride = 2 * w;
        } else {
            // Any other format uses the image's own BufferedImage, so no rows are copied here.
            return image.toBufferedImage();
        }
        DataBuffer buffer = bi.getRaster().getDataBuffer();
        // Byte rasters are filled in place. A 16-bit grey raster holds shorts, so its rows go to a
        // byte array of stride * height first.
        byte[] data = buffer instanceof DataBufferByte ? ((DataBufferByte) buffer).getData() : new byte[stride * image.getHeight()];
        // Sized to the image's row stride, which may include padding; only the first stride bytes
        // of each row are copied.
        byte[] row = new byte[image.getRowStride()];
        // The accessor is disposed in finally, even when reading a row fails.
        PixelAccessor pixels = image.getPixelMemory().acquirePixelAccessor();
        try {
            for (int y = 0; y < image.getHeight(); y++) {
                pixels.getReadOnlyScanline(y, row);
                System.arraycopy(row, 0, data, y * stride, stride);
            }
        } finally {
            pixels.dispose();
        }
        if (buffer instanceof DataBufferUShort)
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(((DataBufferUShort) buffer).getData());
        return bi;
    }
}
