/*
 * Keeps an ordered, fixed registry of image decoders and uses it to detect a stream's format and
 * read its ImageInfo. The list is built once in a static initializer, after a license check.
 * getDecoder probes each decoder from the stream's current position and returns the first that
 * accepts it. The getImageInfo overloads pick a decoder this way, rewind to offset 0 and let that
 * decoder read the info. The filename variants open a file stream around that call and close it
 * afterwards.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.codec.pdf.PdfDecoder;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * A static list of the registered decoders.
 */
public class RegisteredDecoders {

    private RegisteredDecoders() {
    }

    /**
     * Slots 0 and 4 hold the null-stream messages for getImageInfo, 1 the nonzero-frame message, 2
     * the null-stream message for getDecoder, and 3 the no-match message.
     */
    private static final String[] strings;

    // Decodes the message strings one after another
    static {
        // Each pass XORs every char with a key chosen by position modulo 5 and interns the result
        // into the current slot. The state then moves index through 1, 2, 3 and 4, and the loop
        // ends after slot 4, five passes in all.
        String[] decodedStrings = new String[5];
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
                    key = 91;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 60;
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
                index = 3;
                encoded = "";
                state = 2;
                continue;
            case 2:
                index = 4;
                encoded = "";
                state = 3;
                continue;
            case 3:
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

    /**
     * Order matters: getDecoder returns the first entry whose isValidFormat accepts the stream, so
     * earlier entries win when formats overlap.
     */
    static ArrayList<ImageDecoder> decoders;

    static {
        decoders = new ArrayList<ImageDecoder>();
        // This runs before any decoder is added, so an exception here aborts initialization of the
        // class.
        ImagingProduct.checkLicense();
        decoders.add(new PngDecoder());
        decoders.add(new JpegDecoder());
        decoders.add(new TiffDecoder());
        decoders.add(new BmpDecoder());
        decoders.add(new PdfDecoder());

    }

    public static List<ImageDecoder> getDecoders() {
        // Returns the shared list itself, so a caller's changes affect every later lookup.
        return decoders;
    }

    static public ImageInfo getImageInfo(String filename) throws IOException {
        ImageInputStream iis = new FileImageInputStream(new File(filename));
        // The finally block closes the stream even when detection or reading throws.
        try {
            return getImageInfo(iis);
        } finally {
            iis.close();
        }
    }

    static public ImageInfo getImageInfo(String filename, int frameNumber) throws IOException {
        ImageInputStream iis = new FileImageInputStream(new File(filename));
        try {
            return getImageInfo(iis, frameNumber);
        } finally {
            iis.close();
        }
    }

    static public ImageInfo getImageInfo(ImageInputStream iis, int frameNumber) throws IOException {
        if (iis == null) {
            throw new IllegalArgumentException(RegisteredDecoders.strings[0]);
        } else {
            ImageDecoder decoder = getDecoder(iis);
            MultiFramedImageDecoder mfd = decoder instanceof MultiFramedImageDecoder ? (MultiFramedImageDecoder) decoder
                : null;
            // Rewinds to offset 0, not to the pre-detection position, so info is read from the
            // very start of the stream.
            iis.seek(0);
            if (mfd != null) {
                return mfd.getImageInfo(iis, frameNumber);
            } else if (frameNumber != 0) {
                throw new IOException(RegisteredDecoders.strings[1]);
            } else {
                return decoder.getImageInfo(iis);
            }
        }
    }

    static public ImageInfo getImageInfo(ImageInputStream iis)
        throws IOException {
        if (iis == null) {
            throw new IllegalArgumentException(RegisteredDecoders.strings[4]);
        } else {
            ImageDecoder decoder = getDecoder(iis);
            iis.seek(0);
            return decoder.getImageInfo(iis);
        }
    }

    static public ImageDecoder getDecoder(ImageInputStream iis)
        throws IOException {
        if (iis == null) {
            throw new IllegalArgumentException(RegisteredDecoders.strings[2]);
        } else {
            // A probe may consume bytes, so each decoder starts from this same position, and the
            // stream is handed back positioned here with the chosen decoder.
            long startPosition = iis.getStreamPosition();

            for (ImageDecoder decoder : decoders) {
                iis.seek(startPosition);
                if (decoder.isValidFormat(iis)) {
                    iis.seek(startPosition);
                    return decoder;
                }
            }

            // A failed rewind is ignored, so the exception thrown below reaches the caller instead
            // of the seek error.
            try {
                iis.seek(startPosition);
            } catch (IOException ioexception) {
            }

            throw new IOException(RegisteredDecoders.strings[3]);
        }
    }

}
