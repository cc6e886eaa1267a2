/*
 * Collects every pushed sample byte and, at the end, builds an image from them, compresses it with
 * the first JPEG writer ImageIO offers, and hands the whole JPEG to the next stage in one push.
 * Samples must be row-major, with channelsPerPixel bytes per pixel. Nothing goes downstream before
 * onEnd. Width and height must be set before the end, because a zero-size BufferedImage is
 * rejected.
 */
package com.ixleza.pdfdoc.midlevel;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Encodes grey (1 channel), RGB (3 channels) or CMYK (4 channels) rows of 8-bit samples as a JPEG (DCTDecode) at the
 * quality given (1..100), by the javax.imageio JPEG writer.
 */
public class MLPushWriteStreamDCT extends MLPushWriteStream {
    /**
     * Holds the samples of the whole image, because the JPEG writer needs the complete image at
     * once.
     */
    private final ByteArrayOutputStream samples = new ByteArrayOutputStream();
    private int channelsPerPixel;
    private int width;
    private int height;
    private int quality;

    public void setChannelsPerPixel(int channelsPerPixel) {
        this.channelsPerPixel = channelsPerPixel;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    @Override
    public void push(byte[] data, int offset, int length) {
        samples.write(data, offset, length);
    }

    @Override
    protected void onEnd() throws IOException {
        // One channel gets a grey image and any other count a three-byte BGR image. With four
        // channels the raster from cmyk is written instead of this image.
        BufferedImage image = new BufferedImage(width, height,
                channelsPerPixel == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR);
        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        byte[] in = samples.toByteArray();
        if (channelsPerPixel == 1) {
            // Short input leaves the remaining pixels at zero (black), and extra input is ignored.
            System.arraycopy(in, 0, pixels, 0, Math.min(in.length, pixels.length));
        } else {
            // TYPE_3BYTE_BGR stores blue first, so each RGB triple is reversed: input 10 20 30
            // becomes buffer bytes 30 20 10.
            for (int i = 0; i + 2 < pixels.length && i + 2 < in.length; i += 3) {
                pixels[i] = in[i + 2];
                pixels[i + 1] = in[i + 1];
                pixels[i + 2] = in[i];
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // Quality 1..100 maps to 0.01..1.0; for example, 75 gives 0.75.
            param.setCompressionQuality(quality / 100f);
            ImageOutputStream ios = new MemoryCacheImageOutputStream(jpeg);
            writer.setOutput(ios);
            // Four channels bypass the BufferedImage: the samples go to the writer as a raw
            // four-band raster, with no colour conversion here.
            writer.write(null, channelsPerPixel == 4 ? cmyk(in) : new IIOImage(image, null, null), param);
            // Closing flushes the cached bytes into jpeg before its size is read below.
            ios.close();
        } finally {
            // Releases the writer's resources even when writing throws.
            writer.dispose();
        }
        getNext().push(jpeg.toByteArray(), 0, jpeg.size());
    }

    /** CMYK samples as they are, in one 4-band raster. */
    private IIOImage cmyk(byte[] in) {
        // Pads with zeros or truncates to exactly width*height*4 bytes, the buffer size the raster
        // needs; for example, 2x1 pixels need 8 bytes.
        byte[] samples = Arrays.copyOf(in, width * height * 4);
        return new IIOImage(Raster.createInterleavedRaster(new DataBufferByte(samples, samples.length), width, height,
                width * 4, 4, new int[] {0, 1, 2, 3}, null), null, null);
    }
}
