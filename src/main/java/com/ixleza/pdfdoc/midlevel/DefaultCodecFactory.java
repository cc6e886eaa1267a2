/*
 * Picks and configures an encoder for a filter name, taking size, colour space and quality either
 * from the image or from the caller.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The encoders of an image's data: Flate, DCT (with the image's JPEG quality), CCITT Group 4, LZW and RunLength.
 */
public class DefaultCodecFactory implements StreamCodecFactory {
    private final PdfImage image;

    public DefaultCodecFactory(PdfImage image) {
        this.image = image;
    }

    @Override
    public MLPushWriteStream createEncoder(FilterName filter) {
        return createEncoder(filter, PdfImage.peekWidth(image), PdfImage.peekHeight(image),
                PdfImage.peekColorSpace(image), image.getJpegQuality());
    }

    /**
     * The encoder of a filter for rows of the given size. The CCITT encoder takes rows whose 1 bits are black.
     */
    public static MLPushWriteStream createEncoder(FilterName filter, int width, int height, ColorSpaceType colorSpace,
            int quality) {
        switch (filter) {
        case FLATE_DECODE:
            return new MLPushWriteStreamFlate();
        case DCT_DECODE:
            MLPushWriteStreamDCT dct = new MLPushWriteStreamDCT();
            // Three channels for DeviceRGB, four for DeviceCMYK and one for every other family.
            dct.setChannelsPerPixel(colorSpace == ColorSpaceType.DEVICE_RGB ? 3 : colorSpace == ColorSpaceType.DEVICE_CMYK ? 4 : 1);
            dct.setWidth(width);
            dct.setHeight(height);
            dct.setQuality(quality);
            return dct;
        case CCITT_FAX_DECODE:
            MLPushWriteStreamCCITT ccitt = new MLPushWriteStreamCCITT() {
                @Override
                public void push(byte[] data, int offset, int length) {
                    // Each byte is inverted into a new buffer, so the caller's array is left
                    // untouched; 0xF0 is pushed as 0x0F.
                    byte[] white = new byte[length];
                    for (int i = 0; i < length; i++) {
                        white[i] = (byte) ~data[offset + i];
                    }
                    super.push(white, 0, length);
                }
            };
            ccitt.setWidth(width);
            ccitt.setHeight(height);
            return ccitt;
        case LZW_DECODE:
        case RUN_LENGTH_DECODE:
            // These two filters use the generic filter writer, chosen by the filter's PDF name.
            return new MLPushWriteStreamPdfFilter(filter.nameString());
        default:
            // Any filter without an encoder here is rejected with IllegalArgumentException.
            throw new IllegalArgumentException(filter.nameString());
        }
    }
}
