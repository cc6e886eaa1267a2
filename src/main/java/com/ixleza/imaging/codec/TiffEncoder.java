package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.internals.ProgressUtil;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.IOException;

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
 * encodes it. 1-bit and 8-bit grey images are written as they are, others as RGB (ARGB with alpha).
 */
public class TiffEncoder extends ImageEncoder {
    private static final PixelFormat[] SUPPORTED = {PixelFormat.PIXEL_1BPP_INDEXED,
            PixelFormat.PIXEL_8BPP_GRAYSCALE, PixelFormat.PIXEL_24BPP_BGR, PixelFormat.PIXEL_32BPP_BGRA};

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
            if (compression.imageIOName == null) {
                param.setCompressionMode(ImageWriteParam.MODE_DISABLED);
            } else {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionType(compression.imageIOName);
            }
            IIOMetadata defaults = writer.getDefaultImageMetadata(new ImageTypeSpecifier(bi), param);
            TIFFDirectory dir = TIFFDirectory.createFromMetadata(defaults);
            BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
            dir.addTIFFField(rational(tags.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION), image.getResolution().getX()));
            dir.addTIFFField(rational(tags.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION), image.getResolution().getY()));
            dir.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT),
                    BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
            long start = dest.getStreamPosition();
            writer.setOutput(dest);
            writer.write(null, new IIOImage(bi, null, dir.getAsMetadata()), param);
            dest.flush();
            ProgressUtil.makeProgress(progress, this, 1, 1);
            return (int) (dest.getStreamPosition() - start);
        } finally {
            writer.dispose();
        }
    }

    private static TIFFField rational(TIFFTag tag, double value) {
        return new TIFFField(tag, TIFFTag.TIFF_RATIONAL, 1, new long[][]{{Math.round(value * 100), 100}});
    }

    /**
     * A 1-bit image with its palette, or an 8-bit grey image, with the image's rows; else the
     * image's RGB or ARGB copy.
     */
    private static BufferedImage toBufferedImage(AtalaImage image) {
        int w = image.getWidth();
        BufferedImage bi;
        int stride;
        if (image.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED) {
            Palette p = image.getPalette();
            byte[] r = new byte[2], g = new byte[2], b = new byte[2];
            for (int i = 0; i < 2; i++) {
                Color c = p.getEntry(i);
                r[i] = (byte) c.getR();
                g[i] = (byte) c.getG();
                b[i] = (byte) c.getB();
            }
            bi = new BufferedImage(w, image.getHeight(), BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, r, g, b));
            stride = (w + 7) / 8;
        } else if (image.getPixelFormat() == PixelFormat.PIXEL_8BPP_GRAYSCALE) {
            bi = new BufferedImage(w, image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            stride = w;
        } else {
            return image.toBufferedImage();
        }
        byte[] data = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
        byte[] row = new byte[image.getRowStride()];
        PixelAccessor pixels = image.getPixelMemory().acquirePixelAccessor();
        try {
            for (int y = 0; y < image.getHeight(); y++) {
                pixels.getReadOnlyScanline(y, row);
                System.arraycopy(row, 0, data, y * stride, stride);
            }
        } finally {
            pixels.dispose();
        }
        return bi;
    }
}
