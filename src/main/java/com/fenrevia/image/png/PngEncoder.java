/*
 * Encodes a BufferedImage as PNG onto a caller's stream, with one flag choosing the deflate
 * setting for every later write.
 */
package com.fenrevia.image.png;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Writes an image as a lossless PNG through the JDK's PNG writer: at its strongest deflate
 * level when compression is on, stored without deflate compression otherwise.
 */
public class PngEncoder {
    private boolean compressed;

    public void setCompressed(final boolean compressed) {
        this.compressed = compressed;
    }

    public void write(final BufferedImage image, final OutputStream out) throws IOException {
        final ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        final ImageWriteParam param = writer.getDefaultWriteParam();
        // Without MODE_EXPLICIT the writer ignores the quality value set next and uses its default
        // deflate level.
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(compressed ? 0f : 1f);

        // Closing the cache stream flushes the encoded bytes to out but leaves out open, so the
        // caller still owns and closes it. dispose runs after that close, even when writing fails.
        try (ImageOutputStream ios = new MemoryCacheImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
    }
}
