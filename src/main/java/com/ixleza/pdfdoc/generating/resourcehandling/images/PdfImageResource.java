/*
 * Holds what a compressor said about an image, and encodes the image the first time its XObject is
 * requested. It turns the stored output into a PdfImage, with either a device colour space or a
 * palette built from 0..1 colour components. An alpha stream, when present, becomes a gray soft
 * mask.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.CompressionType;
import com.ixleza.pdfdoc.midlevel.PdfImage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import javax.imageio.stream.ImageOutputStream;

/** An image of the document's resources: what is known of it and the image its compressor encodes when it is written. */
public class PdfImageResource {
    private final PdfImageInformation imageInfo;
    private Object image;
    private PdfImageCompressor compressor;
    private PdfImageCompression compression;
    private PdfImage mlImage;

    /**
     * Leaves the image, compressor and compression null.
     */
    public PdfImageResource(PdfImageInformation imageInfo) {
        this.imageInfo = imageInfo;
    }

    public PdfImageResource(PdfImageInformation imageInfo, Object image, PdfImageCompressor compressor,
            PdfImageCompression compression) {
        this(imageInfo);
        this.image = image;
        this.compressor = compressor;
        this.compression = compression;
    }

    public PdfImageInformation getImageInfo() {
        return imageInfo;
    }

    public Object getImage() {
        return image;
    }

    /** The image XObject (with the alpha as its soft mask), compressed when first asked for. */
    public PdfImage getMLImage() {
        // The XObject is built once and cached, so later calls skip compression.
        if (mlImage == null) {
            // A fresh temp-file provider is made for each compression.
            PdfCompressedImageStreamProvider data = compressor.compress(image, new TempFileStreamProvider(), compression);
            mlImage = xObject(data.getStream(), imageInfo.getBitsPerChannel(), imageInfo.getColorSpaceInfo());
            if (data.isSecondAlpha())
                mlImage.setSMask(xObject(data.getSecondStream(), 8, new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY)));
        }
        return mlImage;
    }

    private PdfImage xObject(StoredStream stored, int bits, PdfImageColorSpaceInfo colorSpace) {
        try {
            ImageOutputStream data = stored.acquire();
            // The codec's enum name must also be a CompressionType name, or valueOf throws.
            CompressionType type = CompressionType.valueOf(compression.getCodec().name());
            // Without a palette the family name picks the device space: RGB gives DEVICE_RGB.
            if (colorSpace.getPalette() == null)
                return new PdfImage(data, 0, data.length(), imageInfo.getWidth(), imageInfo.getHeight(), bits,
                        ColorSpaceType.valueOf("DEVICE_" + colorSpace.getColorSpace()), type);
            List<PdfColor> colors = colorSpace.getPalette();
            Palette palette = new Palette(colors.size());
            for (int i = 0; i < colors.size(); i++) {
                double[] c = colors.get(i).getComponents();
                // Each of the first three components is scaled from 0..1 to 0..255 and rounded, so
                // 0.5 becomes Math.round(127.5) = 128. Any further components are ignored.
                palette.setEntry(i, new Color((int) Math.round(c[0] * 255), (int) Math.round(c[1] * 255), (int) Math.round(c[2] * 255)));
            }
            return new PdfImage(data, 0, data.length(), imageInfo.getWidth(), imageInfo.getHeight(), bits, palette, type);
        } catch (IOException e) {
            // Wrapped so that getMLImage can stay free of checked exceptions.
            throw new UncheckedIOException(e);
        } finally {
            // The stored stream is disposed whether building succeeded or failed.
            stored.dispose();
        }
    }
}
