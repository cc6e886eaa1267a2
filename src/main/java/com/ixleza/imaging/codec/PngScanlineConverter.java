/*
 * Turns each decoded PNG scanline into a row of a PixelAccessor. For each scanline event, the row
 * buffer for the event's y is fetched from the accessor. The event's bytes then go to a static
 * PngDecoder helper, picked by the bit depth and colour type set at construction. Any other
 * combination throws IllegalArgumentException, using a message prefix from the strings table that
 * the static block fills when the class is initialized.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.codec.png.PngColorType;
import com.ixleza.imaging.memory.PixelAccessor;

class PngScanlineConverter implements ScanlineListener {

    /**
     * Message prefixes: slot 0 for a bad bit depth, 1 for a bad 16-bit colour type, 2 for a bad
     * 8-bit colour type.
     */
    private static final String[] strings;

    final PngDecoder decoder;
    final PixelAccessor accessor;
    /**
     * Only 1, 2, 4, 8 and 16 get past the dispatch below; any other value throws.
     */
    final int bitDepth;
    final int bytesPerPixel;
    final PngColorType colorType;

    PngScanlineConverter(PngDecoder decoder, PixelAccessor accessor,
                         int bitDepth, int bytesPerPixel, PngColorType colorType) {
        this.decoder = decoder;
        this.accessor = accessor;
        this.bitDepth = bitDepth;
        this.bytesPerPixel = bytesPerPixel;
        this.colorType = colorType;
    }

    @Override
    public void scanlineEventOccurred(ScanlineEvent event) {
        // The destination is looked up by the event's row index, so each event writes only that
        // row.
        byte[] dest = accessor.acquireScanline(event.getY());
        byte[] source = event.getData();
        switch (bitDepth) {
        case 1:
            // At depth 1, every colour type takes the plain copy path.
            PngDecoder.copyScanline(source, dest, bytesPerPixel);
            break;
        case 2:
            if (colorType == PngColorType.GRAY) {
                PngDecoder.unpack2BitGray(source, dest, bytesPerPixel);
            } else {
                // At depth 2, every colour type other than GRAY goes to the indexed unpacker.
                PngDecoder.unpack2BitIndexed(source, dest, bytesPerPixel);
            }
            break;
        case 4:
            if (colorType == PngColorType.GRAY) {
                PngDecoder.unpack4BitGray(source, dest, bytesPerPixel);
            } else {
                // At depth 4, colour types other than GRAY take the copy path, not an unpacker.
                PngDecoder.copyScanline(source, dest, bytesPerPixel);
            }
            break;
        case 8:
            switch (colorType) {
            case GRAYALPHA:
                PngDecoder.convert8BitGrayAlpha(source, dest, bytesPerPixel);
                // The inner cases return instead of breaking, so control never falls through into
                // the 16-bit case.
                return;
            case RGBA:
                PngDecoder.convert8BitRgba(source, dest, bytesPerPixel);
                return;
            case GRAY:
            case INDEXED:
            case RGB:
                PngDecoder.copyScanline(source, dest, bytesPerPixel);
                return;
            default:
                throw new IllegalArgumentException(
                        strings[2] + colorType);
            }
        // There is no INDEXED case here, so an indexed image at depth 16 reaches the throw below.
        case 16:
            switch (colorType) {
            case GRAY:
                PngDecoder.convert16BitGray(source, dest, bytesPerPixel);
                return;
            case RGB:
                PngDecoder.convert16BitRgb(source, dest, bytesPerPixel);
                return;
            case GRAYALPHA:
                PngDecoder.convert16BitGrayAlpha(source, dest, bytesPerPixel);
                return;
            case RGBA:
                PngDecoder.convert16BitRgba(source, dest, bytesPerPixel);
                return;
            default:
                throw new IllegalArgumentException(
                        strings[1] + colorType);
            }
        default:
            // Any other depth, such as 3, ends here with the depth appended to the message.
            throw new IllegalArgumentException(
                    strings[0] + bitDepth);
        }
    }

    // Decodes the message strings one after another
    static {
        // Each pass XORs every char with a key chosen by its position modulo 5 and stores the
        // interned result at index. The state then moves index from 0 to 1 to 2, and the loop
        // stops after the third pass.
        String[] decodedStrings = new String[3];
        int index = 0;
        String encoded = "";
        int state = -1;
        decoding: do {
            char[] chars = encoded.toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 't';
                    break;
                case 3:
                    key = '[';
                    break;
                default:
                    key = '*';
                    break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decodedStrings[index] = (new String(chars)).intern();
            switch (state) {
            case 0:
                index = 2;
                encoded = "";
                state = 1;
                continue;
            case 1:
                break decoding;
            default:
                index = 1;
                encoded = "";
                state = 0;
                continue;
            }
        } while (true);
        strings = decodedStrings;
    }

}
