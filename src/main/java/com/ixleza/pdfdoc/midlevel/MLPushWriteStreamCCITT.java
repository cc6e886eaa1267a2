/*
 * Collects every pushed byte in memory and encodes only when end() reaches onEnd, because the TIFF
 * writer needs the whole image at once. onEnd builds a 1-bit image from the rows and writes it
 * into memory as a one-strip Group 4 TIFF. It then reads that file back to find where the strip
 * was placed and pushes only the strip's bytes to the next link. Width and height must be set, and
 * a next link wrapped, before end() is called.
 */
package com.ixleza.pdfdoc.midlevel;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Encodes 1-bit rows (packed, each row starting on a byte, 1 = white, as /CCITTFaxDecode with K -1 and
 * BlackIs1 false gives them back) with CCITT Group 4. The javax.imageio TIFF writer's "CCITT T.6"
 * compression encodes them into one strip, whose bytes are the data.
 */
public class MLPushWriteStreamCCITT extends MLPushWriteStream {
    private final ByteArrayOutputStream rows = new ByteArrayOutputStream();
    private int width;
    private int height;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void push(byte[] data, int offset, int length) {
        rows.write(data, offset, length);
    }

    @Override
    protected void onEnd() throws IOException {
        // TYPE_BYTE_BINARY with one bit per pixel pads each row to a whole byte and maps 0 to
        // black and 1 to white, so the pushed rows fit its buffer unchanged; a width of 10 uses 2
        // bytes per row. A zero width or height makes this constructor throw.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        // Copies only what fits: extra input is dropped, and missing rows stay 0, which is black.
        System.arraycopy(rows.toByteArray(), 0, pixels, 0, Math.min(rows.size(), pixels.length));

        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        try {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType("CCITT T.6");
            TIFFDirectory dir = TIFFDirectory.createFromMetadata(
                    writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param));
            // Setting rows per strip equal to the height forces a single strip, so the first
            // offset and byte count cover all the data.
            dir.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_ROWS_PER_STRIP),
                    TIFFTag.TIFF_LONG, 1, new long[] {height}));
            ImageOutputStream ios = new MemoryCacheImageOutputStream(tiff);
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, dir.getAsMetadata()), param);
            // Closing flushes the cached output into tiff before its bytes are taken.
            ios.close();
        } finally {
            writer.dispose();
        }

        byte[] file = tiff.toByteArray();
        ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
        TIFFDirectory written;
        try {
            reader.setInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(file)));
            written = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
        } finally {
            reader.dispose();
        }
        // The writer decides where the strip goes, so its offset is read from the written file
        // rather than assumed.
        int offset = (int) written.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_OFFSETS).getAsLong(0);
        int count = (int) written.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_BYTE_COUNTS).getAsLong(0);
        getNext().push(file, offset, count);
    }
}
