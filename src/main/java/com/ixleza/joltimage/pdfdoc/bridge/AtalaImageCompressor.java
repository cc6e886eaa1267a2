/*
 * Connects raster images from the imaging library to the PDF image-resource pipeline. It reports
 * which PDF codecs fit each pixel format, describes each image's size, channels, bit depth and
 * color space, and writes the pixel data into stored streams. compress picks a path in three
 * steps: first a JPX request, then the pixel format, then the codec. Each leaf method pairs one
 * mid-level push encoder (raw, Flate, DCT or CCITT) with a PixelRowStream that pulls scanlines in
 * a given ScanlineMode. Formats with a second or fourth channel are written as two streams, and
 * 48/64-bit formats are first reduced to temporary 24/32-bit copies. The optional JPEG 2000 and
 * JBIG2 encoders belong to the instance and are reconfigured through reflection before every save
 * that uses them.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.codec.ImageEncoder;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.imaging.imageprocessing.channels.InvertCommand;
import com.ixleza.internals.reflection.FieldAccessor;
import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.ErrorReporter;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.images.ImageHandlingSkill;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfCompressedImageStreamProvider;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfDctImageCodecDetails;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpace;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpaceInfo;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompressor;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageInformation;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfJpxImageCodecDetails;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStreamProvider;
import com.ixleza.pdfdoc.generating.shapes.PdfImageShape;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.midlevel.MLImageOutputStreamWrapper;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStream;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamCCITT;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamDCT;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamFlate;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamRaw;
import com.ixleza.pdfdoc.midlevel.PullStream;
import com.ixleza.pdfdoc.midlevel.ReflectionUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.imageio.stream.ImageOutputStream;

/**
 * Image compressor for {@link AtalaImage} sources.
 * <p/>
 * JPEG 2000 and JBIG2 output are offered only when the matching encoders
 * are passed to the constructor.
 */
public class AtalaImageCompressor implements PdfImageCompressor {
    /**
     * Optional JPEG 2000 encoder, or null. When null, listCodecs offers no JPX. When set, its
     * exact class name was checked in the constructor, and compressAsJpx rewrites three of its
     * fields before each save, so those settings do not depend on earlier calls.
     */
    private ImageEncoder jpxEncoder;
    /**
     * Optional JBIG2 encoder, or null. JBIG2 appears in listCodecs only for 1-bit images and only
     * when this is set. compressJbig2Reflective calls it without a null check, so that codec must
     * not be requested without it.
     */
    private ImageEncoder jbig2Encoder;

    /** Messages and reflected names, stored encoded. */
    private static final String[] STRINGS;

    static {
        // Forty entries, each run through decode once at class load. Members refer to the decoded
        // strings only by index, for messages, class names, field names and enum constant names,
        // so the order of entries must not change.
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        // Sized like the source array so that each index here matches the same index there.
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    /**
     * Reverses a per-character XOR. Each char is XORed with one of five fixed keys chosen by its
     * position modulo 5. For example, positions 0, 5 and 10 share the first key and position 7
     * uses the third. XOR with the same key undoes itself, so running decode twice gives back the
     * input. It works on the copy from toCharArray, so the argument is left unchanged.
     */
    private static String decode(final String value) {
        final char[] chars = value.toCharArray();
        int position = 0;
        while (position < chars.length) {
            final int key;
            // The key cycle restarts every five characters, so the mapping depends only on
            // position, never on the character's value.
            switch (position % 5) {
            case 0:
                key = 78;
                break;
            case 1:
                key = 102;
                break;
            case 2:
                key = 95;
                break;
            case 3:
                key = 85;
                break;
            default:
                key = 124;
                break;
            }
            // All five keys are below 128, so only the low seven bits of a char can flip, and the
            // cast back to char loses nothing.
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        // Interned, so equal decoded strings are the same instance across the table.
        return new String(chars).intern();
    }

    /**
     * Gets the size of the image in PDF units.
     *
     * @param image Any image.
     * @return A PDF-appropriate image size.
     */
    public static PdfBounds imageSize(final AtalaImage image) {
        // The unit conversion lives entirely in AtalaImageCoordinateConverter. This method adds no
        // offset or scaling of its own.
        return AtalaImageCoordinateConverter.toPdfImageSize(image);
    }

    /**
     * Gets the size of the image in PDF units. Allows for positioning.
     *
     * @param image Any image.
     * @param x     Horizontal position of the image.
     * @param y     Vertical position of the image.
     * @return A PDF-appropriate image size.
     */
    public static PdfBounds ImageSizeAt(final AtalaImage image, final double x, final double y) {
        // Only the width and height of the converted size are kept; its origin is dropped.
        final PdfBounds bounds = imageSize(image);
        // The origin is replaced by the caller's position. For example, an image that converts to
        // 100 by 50 placed at (10, 20) gives bounds (10, 20, 100, 50).
        return new PdfBounds(x, y, bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Creates a new document with an AtalaImageCompressor (without the optional encoders)
     * followed by an AtalaJpegStreamCompressor.
     *
     * @return Returns a new empty document.
     */
    public static PdfGeneratedDocument createDocument() {
        // Passing two nulls means the new document's compressor offers neither JPX nor JBIG2.
        return buildDocument(null, null);
    }

    /**
     * Builds a fresh document and registers this compressor plus the JPEG stream compressor at the
     * front of its compressor list.
     */
    private static PdfGeneratedDocument buildDocument(final ImageEncoder jpx, final ImageEncoder jbig2) {
        final PdfGeneratedDocument doc = new PdfGeneratedDocument();
        // Index 0 puts this compressor ahead of any compressors the new document already lists.
        doc.getResources().getImages().getCompressors().add(0, new AtalaImageCompressor(jpx, jbig2));
        // Index 1 places the JPEG stream compressor directly after the one just inserted, still
        // ahead of any pre-existing entries.
        doc.getResources().getImages().getCompressors().add(1, new AtalaJpegStreamCompressor());
        return doc;
    }

    /**
     * Adds the image to the destination's global resources, without
     * creating a shape.
     *
     * @param resources Global resources of the destination document.
     * @param anImage   Image to add.
     * @return Returns the image resource name and the color space resource name (or null).
     */
    public static String[] addImageResource(final GlobalResources resources, final AtalaImage anImage) {
        // Slot 0 receives the image resource name. Slot 1 receives the color space name, or stays
        // null when the image has no color profile.
        final String[] result = new String[2];

        // The profile is registered first so that its resource name can be handed to fromImage
        // when the image resource is built.
        if (anImage.getColorProfile() != null) {
            result[1] = resources.getColorSpaces().addFromBytes(anImage.getColorProfile().getProfileBytes());
        }

        // fromImage receives the color space name, which may be null, together with the image. Its
        // result is then added to the image resources, whose name goes into slot 0.
        result[0] = resources.getImages().add(resources.getImages().fromImage(anImage, result[1]));

        return result;
    }

    /**
     * Adds the image to the destination's global resources and
     * returns an image shape requesting the full image.
     * (i.e. 0,0 to image size.)
     *
     * @param resources Global resources of the destination document.
     * @return Returns the requested image shape.
     */
    public static PdfImageShape createImageShape(final GlobalResources resources, final AtalaImage anImage) {
        // Uses the origin, so the shape covers 0,0 to the converted image size.
        return createImageShapeAt(resources, anImage, 0, 0);
    }

    /**
     * Adds the image to the destination's global resources and
     * returns an image shape requesting the full image, placed at the given location.
     *
     * @param resources Global resources of the destination document.
     * @return Returns the requested image shape.
     */
    public static PdfImageShape createImageShapeAt(final GlobalResources resources, final AtalaImage anImage,
            final double x, final double y) {
        // Registers the image and any color profile. Only the image name from slot 0 is used for
        // the shape; the color space name stays in the resources.
        final String[] results = addImageResource(resources, anImage);

        // The shape size always comes from imageSize, so it matches the size reported by the
        // static helpers.
        final PdfImageShape shape = new PdfImageShape(results[0], imageSize(anImage));
        // The location is set after construction, so x and y only move the shape and never change
        // its size.
        shape.setLocation(new PdfPoint(x, y));
        return shape;
    }

    /**
     * Creates a new compressor without the optional JPEG 2000 and JBIG2 encoders.
     */
    public AtalaImageCompressor() {
        // Equivalent to passing two nulls: the compressor offers only the codecs that need no
        // optional encoder.
        this(null, null);
    }

    /**
     * Creates a new compressor whose behavior is modified when the optional jpeg2000 and jbig2 encoders are present.
     *
     * @param jpxEncoder   Optional JPEG 2000 encoder, or null.
     * @param jbig2Encoder Optional JBIG2 encoder, or null.
     */
    public AtalaImageCompressor(final ImageEncoder jpxEncoder, final ImageEncoder jbig2Encoder) {
        // Both checks run before any field is assigned, so a rejected encoder throws PdfException
        // and no instance is created.
        checkJpxEncoder(jpxEncoder);
        checkJbig2Encoder(jbig2Encoder);

        this.jpxEncoder = jpxEncoder;
        this.jbig2Encoder = jbig2Encoder;
    }

    /**
     * Null is accepted. Any other encoder must have exactly the runtime class name at index 36; a
     * subclass with a different name is rejected.
     */
    private static void checkJpxEncoder(final ImageEncoder jpxEncoder) {
        if (jpxEncoder != null) {
            final String name = jpxEncoder.getClass().getName();

            if (!name.equals(STRINGS[36])) {
                throw new PdfException(STRINGS[35]);
            }
        }
    }

    /**
     * Same rule as the JPX check, against the class name at index 14. The reflective JBIG2 setup
     * later relies on methods of that exact class.
     */
    private static void checkJbig2Encoder(final ImageEncoder jbig2Encoder) {
        if (jbig2Encoder != null) {
            final String name = jbig2Encoder.getClass().getName();

            if (!name.equals(STRINGS[14])) {
                throw new PdfException(STRINGS[13]);
            }
        }
    }

    /**
     * Determines whether or not code is available for a given use.
     *
     * @param source  Any image data.
     * @param purpose Expected use of the resulting PDF image resource.
     * @return Returns a list of codecs that can be used with the stream. May return null.
     */
    @Override
    public List<PdfImageCodec> canCompress(final Object source, final ImageHandlingSkill purpose) {
        // A source that the cast helper cannot turn into an image gives null, and null is
        // returned. That means this compressor offers nothing for the source, rather than failing.
        final AtalaImage image = (AtalaImage) TypeCast.as(source, AtalaImage.class);

        if (image == null) {
            return null;
        }

        // RASTERIZATION always gives null. ENCODING gives a list only for 48- and 64-bit formats.
        // ANALYSIS gives the full per-format list. Any other enum value throws
        // IllegalArgumentException, and a null purpose fails in the switch itself.
        switch (purpose) {
        case RASTERIZATION:
            return this.noCodecs(image);

        case ENCODING:
            return this.dctFlateCodecs(image);

        case ANALYSIS:
            return this.listCodecs(image);

        default:
            throw new IllegalArgumentException(STRINGS[2]);
        }
    }

    /**
     * Every list returned here ends with NONE, and optional encoders are listed first when
     * present. Formats not named here, such as 48- and 64-bit, fall through to null.
     */
    private List<PdfImageCodec> listCodecs(final AtalaImage image) {
        switch (image.getPixelFormat()) {
        case PIXEL_1BPP_INDEXED:
            // With a JBIG2 encoder, a 1-bit image gets four codecs; without one, it gets three
            // starting with CCITT_GROUP_4.
            if (this.jbig2Encoder != null) {
                return Arrays.asList(PdfImageCodec.JBIG2, PdfImageCodec.CCITT_GROUP_4, PdfImageCodec.FLATE,
                        PdfImageCodec.NONE);
            }
            return Arrays.asList(PdfImageCodec.CCITT_GROUP_4, PdfImageCodec.FLATE, PdfImageCodec.NONE);

        // JPX is offered only for the formats that compress routes to compressAsJpx. These two and
        // 16-bit gray are exactly that set.
        case PIXEL_24BPP_BGR:
        case PIXEL_8BPP_GRAYSCALE:
            if (this.jpxEncoder != null) {
                return Arrays.asList(PdfImageCodec.JPX, PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE);
            }
            return Arrays.asList(PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE);

        // These formats get no JPX even when an encoder is present. compress would reject JPX for
        // them through their codec switches.
        case PIXEL_16BPP_GRAYSCALE_ALPHA:
        case PIXEL_32BPP_BGR:
        case PIXEL_32BPP_BGRA:
            return Arrays.asList(PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE);

        // CMYK and indexed data get no DCT. Their compress paths accept only NONE and FLATE.
        case PIXEL_32BPP_CMYK:
        case PIXEL_8BPP_INDEXED:
        case PIXEL_4BPP_INDEXED:
            return Arrays.asList(PdfImageCodec.FLATE, PdfImageCodec.NONE);

        // 16-bit gray never gets DCT. JPX is added in front only when a JPX encoder was supplied.
        case PIXEL_16BPP_GRAYSCALE:
            if (this.jpxEncoder != null) {
                return Arrays.asList(PdfImageCodec.JPX, PdfImageCodec.FLATE, PdfImageCodec.NONE);
            }
            return Arrays.asList(PdfImageCodec.FLATE, PdfImageCodec.NONE);
        }

        // Reached for any pixel format without a case above.
        return null;
    }

    /**
     * Always null, whatever the image, so rasterization requests are never claimed by this
     * compressor.
     */
    private List<PdfImageCodec> noCodecs(final AtalaImage image) {
        return null;
    }

    /**
     * Only the 48-bit and 64-bit formats get a list here. compress reduces both to 8 bits per
     * channel before encoding, which is why DCT can be offered.
     */
    private List<PdfImageCodec> dctFlateCodecs(final AtalaImage image) {
        switch (image.getPixelFormat()) {
        case PIXEL_48BPP_BGR:
        case PIXEL_64BPP_BGRA:
            return Arrays.asList(PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE);
        }
        return null;
    }

    /**
     * Gets the information about an image.
     *
     * @param source          Any image as a stream or an object.
     * @param imageResourceId Resource name passed on to the color space information.
     * @return Returns a PdfImageInformation object describing the image.
     */
    @Override
    public PdfImageInformation getImageInformation(final Object source, final String imageResourceId) {
        // Unlike canCompress, a source that is not an image is an error here rather than a null
        // result.
        final AtalaImage image = (AtalaImage) TypeCast.as(source, AtalaImage.class);

        if (image == null) {
            throw new PdfException(STRINGS[8]);
        }

        // Across the cases, the two numbers after width and height follow the layout compress
        // writes: component count, then bits per component. For example, 3 and 8 for RGB, 4 and 8
        // for CMYK, 1 and 16 for 16-bit gray.
        switch (image.getPixelFormat()) {
        // A 1-bit image is described as gray with no palette. compress inverts the bits when the
        // palette's first entry is the brighter one, so bit 0 reads as the darker value for either
        // palette order.
        case PIXEL_1BPP_INDEXED:
            return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 1, null,
                    new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, imageResourceId));

        case PIXEL_24BPP_BGR:
        case PIXEL_32BPP_BGR:
        case PIXEL_32BPP_BGRA:
        case PIXEL_48BPP_BGR:
        case PIXEL_64BPP_BGRA:
            // alpha is written separately and 16-bit samples are reduced to 8 bits
            return new PdfImageInformation(image.getWidth(), image.getHeight(), 3, 8, null,
                    new PdfImageColorSpaceInfo(PdfImageColorSpace.RGB, imageResourceId));

        // The alpha-carrying format is described as its gray channel alone.
        // compressAsSplitChannels writes the second channel to a separate stream.
        case PIXEL_8BPP_GRAYSCALE:
        case PIXEL_16BPP_GRAYSCALE_ALPHA:
            return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 8, null,
                    new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, imageResourceId));

        case PIXEL_32BPP_CMYK:
            return new PdfImageInformation(image.getWidth(), image.getHeight(), 4, 8, null,
                    new PdfImageColorSpaceInfo(PdfImageColorSpace.CMYK, imageResourceId));

        // The palette is converted entry by entry, so index i in the pixel data refers to list
        // position i.
        case PIXEL_8BPP_INDEXED:
            return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 8, null,
                    new PdfImageColorSpaceInfo(PdfImageColorSpace.PALETTED, imageResourceId,
                            paletteToPdfColors(image.getPalette())));

        // Same palette handling as 8-bit indexed, but with 4 bits per index.
        case PIXEL_4BPP_INDEXED:
            return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 4, null,
                    new PdfImageColorSpaceInfo(PdfImageColorSpace.PALETTED, imageResourceId,
                            paletteToPdfColors(image.getPalette())));

        // 16 bits per sample. compress writes these rows with ScanlineMode.SWAP_16.
        case PIXEL_16BPP_GRAYSCALE:
            return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 16, null,
                    new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, imageResourceId));

        default:
            // Any format without a case above, for example one added to PixelFormat later, throws
            // with the format name appended.
            throw new PdfException(STRINGS[7] + image.getPixelFormat().toString());
        }
    }

    /**
     * Compress an object using PDF-supported compression.
     *
     * @param source           Any object.
     * @param streamProvider   Provider that will provide a place to write the data.
     * @param imageCompression Object describing the selected compression codec and details.
     * @return Returns a PDF-compatible stream resulting from the compression.
     */
    @Override
    public PdfCompressedImageStreamProvider compress(final Object source, final StoredStreamProvider streamProvider,
            final PdfImageCompression imageCompression) {
        // Throws PdfException when the source is not an image, matching getImageInformation.
        final AtalaImage image = (AtalaImage) TypeCast.as(source, AtalaImage.class);

        if (image == null) {
            throw new PdfException(STRINGS[34]);
        }

        // The JPX branch covers only three formats. For any other format, a JPX request falls
        // through to the format switch, where each codec switch rejects it with PdfException.
        if (imageCompression.getCodec() == PdfImageCodec.JPX) {
            switch (image.getPixelFormat()) {
            case PIXEL_24BPP_BGR:
            case PIXEL_8BPP_GRAYSCALE:
            case PIXEL_16BPP_GRAYSCALE:
                return this.compressAsJpx(image, streamProvider, imageCompression);
            }
        }

        // Each case delegates to a per-format method that then switches on the codec, so a codec
        // unsupported for a format fails there, not here.
        switch (image.getPixelFormat()) {
        case PIXEL_1BPP_INDEXED:
            return this.compressAsBilevel(image, streamProvider, imageCompression);

        case PIXEL_24BPP_BGR:
            return this.compressAsRgb24(image, streamProvider, imageCompression);

        case PIXEL_8BPP_GRAYSCALE:
            return this.compressAsGray8(image, streamProvider, imageCompression);

        case PIXEL_16BPP_GRAYSCALE_ALPHA:
            return this.compressAsSplitChannels(image, streamProvider, imageCompression);

        case PIXEL_32BPP_BGR:
            return this.compressAsRgb32(image, streamProvider, imageCompression);

        case PIXEL_32BPP_BGRA:
            return this.compressAsAlpha(image, streamProvider, imageCompression);

        case PIXEL_32BPP_CMYK:
            return this.compressAsCmyk(image, streamProvider, imageCompression);

        case PIXEL_8BPP_INDEXED:
            return this.compressAsIndexed8(image, streamProvider, imageCompression);

        case PIXEL_4BPP_INDEXED:
            return this.compressAsIndexed4(image, streamProvider, imageCompression);

        case PIXEL_16BPP_GRAYSCALE:
            return this.compressAsGray16(image, streamProvider, imageCompression);

        // 48-bit input is reduced to a temporary 24-bit copy and then handled exactly like 24-bit
        // BGR.
        case PIXEL_48BPP_BGR:
            return this.compressAs24Bit(image, streamProvider, imageCompression);

        // 64-bit input is reduced to a temporary 32-bit BGRA copy and then handled like 32-bit
        // BGRA, alpha split included.
        case PIXEL_64BPP_BGRA:
            return this.compressAs32Bit(image, streamProvider, imageCompression);

        default:
            throw new PdfException(STRINGS[33] + image.getPixelFormat().toString());
        }
    }

    /**
     * Writes the whole image through the shared JPX encoder into one new stream. An IOException is
     * reported through ErrorReporter and not rethrown, so a provider is still returned, and the
     * stream is released in every case.
     */
    private PdfCompressedImageStreamProvider compressAsJpx(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final StoredStream storedStream = streamProvider.makeStream();
        ImageOutputStream ostream = null;

        try {
            ostream = storedStream.acquire();

            // All three fields are set on every call because the encoder instance is shared across
            // calls. The details must be PdfJpxImageCodecDetails, or the cast throws
            // ClassCastException.
            this.setBooleanField(this.jpxEncoder, true);
            this.setDoubleField(this.jpxEncoder, ((PdfJpxImageCodecDetails) imageCompression.getDetails()).getQuality());
            this.setEnumField(this.jpxEncoder, STRINGS[4]);

            this.jpxEncoder.save(ostream, image, null);
        } catch (final IOException ex) {
            ErrorReporter.exception(STRINGS[5], ex);
        } finally {
            storedStream.release();
        }

        return new PdfCompressedImageStreamProvider(storedStream, null);
    }

    /**
     * 4-bit indexed data is written as raw palette indices. Only NONE and FLATE are accepted,
     * matching listCodecs.
     */
    private PdfCompressedImageStreamProvider compressAsIndexed4(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final StoredStream result = streamProvider.makeStream();

        switch (imageCompression.getCodec()) {
        case NONE:
            return this.compressIndexed4Raw(image, result, imageCompression);

        case FLATE:
            return this.compressIndexed4Flate(image, result, imageCompression);

        default:
            throw new PdfException(STRINGS[10] + imageCompression.getCodec());
        }
    }

    /**
     * Same routing as the 4-bit indexed case. The palette itself is described by
     * getImageInformation, not written here.
     */
    private PdfCompressedImageStreamProvider compressAsIndexed8(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final StoredStream result = streamProvider.makeStream();

        switch (imageCompression.getCodec()) {
        case NONE:
            return this.compressIndexed8Raw(image, result, imageCompression);

        case FLATE:
            return this.compressIndexed8Flate(image, result, imageCompression);

        default:
            throw new PdfException(STRINGS[6] + imageCompression.getCodec());
        }
    }

    /**
     * JBIG2 needs the encoder passed to the constructor; listCodecs offers it only in that case.
     */
    private PdfCompressedImageStreamProvider compressAsBilevel(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final StoredStream result = streamProvider.makeStream();

        switch (imageCompression.getCodec()) {
            case NONE:
                return this.compressBilevelRaw(image, result, imageCompression);

            case FLATE:
                return this.compressBilevelFlate(image, result, imageCompression);

            case CCITT_GROUP_4:
                return this.compressBilevelCcitt(image, result, imageCompression);

            case JBIG2:
                return this.compressJbig2Reflective(image, result, imageCompression);

            default:
                throw new PdfException(STRINGS[1] + imageCompression.getCodec());
        }
    }

    /**
     * Inverts the image in place when its palette is bright-first, configures two enum settings on
     * the JBIG2 encoder through reflection, then saves. Reflection failures become PdfException
     * with the cause's message appended, while an IOException is only reported.
     */
    private PdfCompressedImageStreamProvider compressJbig2Reflective(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        final InvertCommand invert = new InvertCommand();
        // Decided before any change, so the same flag controls both the inversion and the matching
        // undo in finally.
        final boolean invertNeeded = isMonoInvertedPalette(image);

        if (invertNeeded) {
            invert.apply(image);
        }

        ImageOutputStream ostream = null;

        try {
            ostream = result.acquire();

            // the JBIG2 encoder is configured through reflection
            final Class firstSettingClass = Class.forName(STRINGS[28]);
            final Class[] firstParameters = { firstSettingClass };
            // findMethodName resolves the setter name for this parameter list. getMethod then
            // requires a public method with exactly that parameter type.
            final Method firstSetter = this.jbig2Encoder.getClass().getMethod(
                    ReflectionUtil.findMethodName(STRINGS[19], this.jbig2Encoder.getClass(), firstParameters),
                    firstParameters);
            // findEnumConstant gives null when no constant matches, and that null is what gets
            // passed to the setter.
            final Object firstSettingValue = findEnumConstant(firstSettingClass, STRINGS[21]);
            firstSetter.invoke(this.jbig2Encoder, firstSettingValue);

            final Class secondSettingClass = Class.forName(STRINGS[25]);
            final Class[] secondParameters = { secondSettingClass };
            final Method secondSetter = this.jbig2Encoder.getClass().getMethod(
                    ReflectionUtil.findMethodName(STRINGS[24], this.jbig2Encoder.getClass(), secondParameters),
                    secondParameters);
            final Object secondSettingValue = findEnumConstant(secondSettingClass, STRINGS[23]);
            secondSetter.invoke(this.jbig2Encoder, secondSettingValue);

            this.jbig2Encoder.save(ostream, image, null);
        } catch (final IOException ex) {
            // Reported, not rethrown, so the caller still gets a provider for whatever was
            // written.
            ErrorReporter.exception(ex);
        } catch (final NoSuchMethodException ex) {
            throw new PdfException(STRINGS[27] + ex.getMessage());
        } catch (final ClassNotFoundException ex) {
            throw new PdfException(STRINGS[20] + ex.getMessage());
        } catch (final InvocationTargetException ex) {
            throw new PdfException(STRINGS[22] + ex.getMessage());
        } catch (final IllegalAccessException ex) {
            throw new PdfException(STRINGS[26] + ex.getMessage());
        } finally {
            // A second inversion restores the original pixels, so the caller's image is unchanged
            // even when configuration or saving threw.
            if (invertNeeded) {
                invert.apply(image);
            }
        }

        return new PdfCompressedImageStreamProvider(result, null);
    }

    private PdfCompressedImageStreamProvider compressBilevelCcitt(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        // CCITT is the only bilevel encoder given dimensions. They are set before writeWithEncoder
        // wraps it and feeds it rows.
        final MLPushWriteStreamCCITT encoder = new MLPushWriteStreamCCITT();
        encoder.setHeight(image.getHeight());
        encoder.setWidth(image.getWidth());

        // Here the inversion is done by PixelRowStream while reading, so the image itself is never
        // modified, unlike the JBIG2 path.
        final boolean invertPalette = isMonoInvertedPalette(image);

        return this.writeWithEncoder(result, encoder, new PixelRowStream(image, invertPalette, ScanlineMode.AS_IS));
    }

    private PdfCompressedImageStreamProvider compressBilevelRaw(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        final MLPushWriteStreamRaw encoder = new MLPushWriteStreamRaw();

        final boolean invertPalette = isMonoInvertedPalette(image);

        return this.writeWithEncoder(result, encoder, new PixelRowStream(image, invertPalette, ScanlineMode.AS_IS));
    }

    private PdfCompressedImageStreamProvider compressBilevelFlate(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        final MLPushWriteStreamFlate encoder = new MLPushWriteStreamFlate();

        final boolean invertPalette = isMonoInvertedPalette(image);

        return this.writeWithEncoder(result, encoder, new PixelRowStream(image, invertPalette, ScanlineMode.AS_IS));
    }

    /**
     * True only for a 1-bit image with a palette whose entry 0 is strictly brighter than entry 1.
     * For example, a white-then-black palette gives 255 > 0, so true. Equal brightness, other
     * formats and a null palette all give false.
     */
    private static boolean isMonoInvertedPalette(final AtalaImage image) {
        boolean invertPalette = false;

        // a 1-bit palette whose first entry is brighter than its second
        if (image.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED) {
            final Palette palette = image.getPalette();

            if (palette != null) {
                // Only the first two entries are compared, which are the two values a 1-bit index
                // can select.
                final Color entry0 = palette.getEntry(0);
                final Color entry1 = palette.getEntry(1);

                int i0 = colorLuminance(entry0);
                int i1 = colorLuminance(entry1);

                invertPalette = i0 > i1;
            }
        }
        return invertPalette;
    }

    /**
     * Integer weighted brightness: the weights 306 + 601 + 117 sum to 1024, so the shift by 10
     * divides by 1024 and 0..255 inputs stay in 0..255. For example, white gives 255 and pure red
     * (255,0,0) gives 78030 >> 10 = 76.
     */
    private static int colorLuminance(final Color color) {
    	return (color.getR()*306 + color.getG()*601 + color.getB()*117) >> 10;
    }

    /**
     * Used by every single-stream path. The null second part means the provider carries no second
     * stream.
     */
    private PdfCompressedImageStreamProvider writeWithEncoder(final StoredStream result,
            final MLPushWriteStream encoder, final PullStream source) {
        this.writeIntoStream(result, encoder, source);
        return new PdfCompressedImageStreamProvider(result, null);
    }

    /**
     * Acquires the stored stream, wraps the encoder around it, and pushes the source through in
     * chunks of 1024. An IOException is reported rather than rethrown, and the stream is released
     * in finally. It returns the same stream it was given, so two-stream callers can reuse it.
     */
    private StoredStream writeIntoStream(final StoredStream result, final MLPushWriteStream encoder,
            final PullStream source) {
        ImageOutputStream ios = null;
        try {
            ios = result.acquire();

            // The encoder must be wrapped around the output before copyTo, since copyTo pushes
            // into the encoder.
            encoder.wrap(new MLImageOutputStreamWrapper(ios));

            source.copyTo(encoder, 1024);
        } catch (final IOException ex) {
            ErrorReporter.exception(ex);
        } finally {
            result.release();
        }
        return result;
    }

    /**
     * CMYK accepts only NONE and FLATE, matching listCodecs, and rows are read in
     * ScanlineMode.CMYK.
     */
    private PdfCompressedImageStreamProvider compressAsCmyk(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final StoredStream result = streamProvider.makeStream();

        switch (imageCompression.getCodec()) {
        case NONE:
            return this.compressCmykRaw(image, result, imageCompression);

        case FLATE:
            return this.compressCmykFlate(image, result, imageCompression);

        default:
            throw new PdfException(STRINGS[16] + imageCompression.getCodec().toString());
        }
    }

    /**
     * 16-bit gray accepts only NONE and FLATE here. JPX for this format is handled earlier in
     * compress.
     */
    private PdfCompressedImageStreamProvider compressAsGray16(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final StoredStream result = streamProvider.makeStream();

        switch (imageCompression.getCodec()) {
        case NONE:
            return this.compressGray16Raw(image, result, imageCompression);

        case FLATE:
            return this.compressGray16Flate(image, result, imageCompression);

        default:
            throw new PdfException(STRINGS[12] + imageCompression.getCodec().toString());
        }
    }

    /**
     * 8-bit gray is the only single-channel format that also accepts DCT.
     */
    private PdfCompressedImageStreamProvider compressAsGray8(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final StoredStream result = streamProvider.makeStream();

        switch (imageCompression.getCodec()) {
        case NONE:
            return this.compressGray8Raw(image, result, imageCompression);

        case FLATE:
            return this.compressGray8Flate(image, result, imageCompression);

        case DCT:
            return this.compressGray8Dct(image, result, imageCompression);

        default:
            throw new PdfException(STRINGS[9] + imageCompression.getCodec().toString());
        }
    }

    /**
     * 32-bit BGR goes through the same RGB scanline mode as 24-bit, so both produce the three
     * components that getImageInformation reports.
     */
    private PdfCompressedImageStreamProvider compressAsRgb32(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final StoredStream result = streamProvider.makeStream();

        switch (imageCompression.getCodec()) {
        case NONE:
            return this.compressRgb32Raw(image, result, imageCompression);

        case FLATE:
            return this.compressRgb32Flate(image, result, imageCompression);

        case DCT:
            return this.compressRgb32Dct(image, result, imageCompression);

        default:
            throw new PdfException(STRINGS[37] + imageCompression.getCodec().toString());
        }
    }

    /**
     * 24-bit BGR is also the target of the 48-bit reduction, so those images reach this switch as
     * well.
     */
    private PdfCompressedImageStreamProvider compressAsRgb24(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final StoredStream result = streamProvider.makeStream();

        switch (imageCompression.getCodec()) {
        case NONE:
            return this.compressRgb24Raw(image, result, imageCompression);

        case FLATE:
            return this.compressRgb24Flate(image, result, imageCompression);

        case DCT:
            return this.compressRgb24Dct(image, result, imageCompression);

        default:
            throw new PdfException(STRINGS[32] + imageCompression.getCodec().toString());
        }
    }

    /**
     * DCT needs the channel count, dimensions and quality before encoding. The details must be
     * PdfDctImageCodecDetails, or the cast throws.
     */
    private PdfCompressedImageStreamProvider compressGray8Dct(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        final MLPushWriteStreamDCT encoder = new MLPushWriteStreamDCT();
        encoder.setChannelsPerPixel(1);
        encoder.setHeight(image.getHeight());
        encoder.setWidth(image.getWidth());
        encoder.setQuality(((PdfDctImageCodecDetails) imageCompression.getDetails()).getQuality());

        return this.writeWithEncoder(result, encoder, new PixelRowStream(image, false, ScanlineMode.AS_IS));
    }

    private PdfCompressedImageStreamProvider compressGray8Flate(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        // Gray rows go out AS_IS with no inversion; the same pairing serves the indexed formats
        // below.
        return this.writeWithEncoder(result, new MLPushWriteStreamFlate(), new PixelRowStream(image, false, ScanlineMode.AS_IS));
    }

    private PdfCompressedImageStreamProvider compressGray8Raw(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        return this.writeWithEncoder(result, new MLPushWriteStreamRaw(), new PixelRowStream(image, false, ScanlineMode.AS_IS));
    }

    private PdfCompressedImageStreamProvider compressIndexed8Flate(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        // Indexed rows are written AS_IS as palette indices; the palette is supplied separately
        // through the color space information.
        return this.writeWithEncoder(result, new MLPushWriteStreamFlate(), new PixelRowStream(image, false, ScanlineMode.AS_IS));
    }

    private PdfCompressedImageStreamProvider compressIndexed8Raw(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        return this.writeWithEncoder(result, new MLPushWriteStreamRaw(), new PixelRowStream(image, false, ScanlineMode.AS_IS));
    }

    private PdfCompressedImageStreamProvider compressIndexed4Flate(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        return this.writeWithEncoder(result, new MLPushWriteStreamFlate(), new PixelRowStream(image, false, ScanlineMode.AS_IS));
    }

    private PdfCompressedImageStreamProvider compressIndexed4Raw(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        return this.writeWithEncoder(result, new MLPushWriteStreamRaw(), new PixelRowStream(image, false, ScanlineMode.AS_IS));
    }

    private PdfCompressedImageStreamProvider compressGray16Flate(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        // Both 16-bit gray variants read rows with ScanlineMode.SWAP_16, the only paths that use
        // that mode.
        return this.writeWithEncoder(result, new MLPushWriteStreamFlate(), new PixelRowStream(image, false, ScanlineMode.SWAP_16));
    }

    private PdfCompressedImageStreamProvider compressGray16Raw(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        return this.writeWithEncoder(result, new MLPushWriteStreamRaw(), new PixelRowStream(image, false, ScanlineMode.SWAP_16));
    }

    private PdfCompressedImageStreamProvider compressCmykFlate(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        // Both CMYK variants read rows with ScanlineMode.CMYK; only the encoder differs.
        return this.writeWithEncoder(result, new MLPushWriteStreamFlate(), new PixelRowStream(image, false, ScanlineMode.CMYK));
    }

    private PdfCompressedImageStreamProvider compressCmykRaw(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        return this.writeWithEncoder(result, new MLPushWriteStreamRaw(), new PixelRowStream(image, false, ScanlineMode.CMYK));
    }

    private PdfCompressedImageStreamProvider compressRgb24Dct(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        // Three channels with ScanlineMode.RGB, matching the three RGB components described for
        // this format.
        final MLPushWriteStreamDCT encoder = new MLPushWriteStreamDCT();
        encoder.setChannelsPerPixel(3);
        encoder.setHeight(image.getHeight());
        encoder.setWidth(image.getWidth());
        encoder.setQuality(((PdfDctImageCodecDetails) imageCompression.getDetails()).getQuality());

        return this.writeWithEncoder(result, encoder, new PixelRowStream(image, false, ScanlineMode.RGB));
    }

    /**
     * Returns the bare stream instead of a provider, so compressAlphaFlate can pair it with a
     * second stream.
     */
    private StoredStream writeFlateRgbStream(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        return this.writeIntoStream(result, new MLPushWriteStreamFlate(), new PixelRowStream(image, false, ScanlineMode.RGB));
    }

    private PdfCompressedImageStreamProvider compressRgb32Flate(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        return this.writeWithEncoder(result, new MLPushWriteStreamFlate(), new PixelRowStream(image, false, ScanlineMode.RGB));
    }

    /**
     * Stream-only raw RGB writer, used as the color half of compressAlphaRaw.
     */
    private StoredStream writeRgbStream(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        return this.writeIntoStream(result, new MLPushWriteStreamRaw(), new PixelRowStream(image, false, ScanlineMode.RGB));
    }

    private PdfCompressedImageStreamProvider compressRgb32Raw(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        return this.writeWithEncoder(result, new MLPushWriteStreamRaw(), new PixelRowStream(image, false, ScanlineMode.RGB));
    }

    /**
     * Stream-only DCT RGB writer with the same encoder setup as compressRgb24Dct, used as the
     * color half of compressAlphaDct.
     */
    private StoredStream writeDctRgbStream(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        final MLPushWriteStreamDCT encoder = new MLPushWriteStreamDCT();
        encoder.setChannelsPerPixel(3);
        encoder.setHeight(image.getHeight());
        encoder.setWidth(image.getWidth());
        encoder.setQuality(((PdfDctImageCodecDetails) imageCompression.getDetails()).getQuality());

        return this.writeIntoStream(result, encoder, new PixelRowStream(image, false, ScanlineMode.RGB));
    }

    private PdfCompressedImageStreamProvider compressRgb32Dct(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        // Configured the same way as the 24-bit DCT path; the RGB scanline mode makes the two
        // sources produce the same layout.
        final MLPushWriteStreamDCT encoder = new MLPushWriteStreamDCT();
        encoder.setChannelsPerPixel(3);
        encoder.setHeight(image.getHeight());
        encoder.setWidth(image.getWidth());
        encoder.setQuality(((PdfDctImageCodecDetails) imageCompression.getDetails()).getQuality());

        return this.writeWithEncoder(result, encoder, new PixelRowStream(image, false, ScanlineMode.RGB));
    }

    private PdfCompressedImageStreamProvider compressRgb24Flate(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        return this.writeWithEncoder(result, new MLPushWriteStreamFlate(), new PixelRowStream(image, false, ScanlineMode.RGB));
    }

    private PdfCompressedImageStreamProvider compressRgb24Raw(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        return this.writeWithEncoder(result, new MLPushWriteStreamRaw(), new PixelRowStream(image, false, ScanlineMode.RGB));
    }

    /**
     * Single-channel DCT writer that returns the bare stream, used for each half of split images.
     */
    private StoredStream writeDctGrayStream(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        final MLPushWriteStreamDCT encoder = new MLPushWriteStreamDCT();
        encoder.setChannelsPerPixel(1);
        encoder.setHeight(image.getHeight());
        encoder.setWidth(image.getWidth());
        encoder.setQuality(((PdfDctImageCodecDetails) imageCompression.getDetails()).getQuality());

        return this.writeIntoStream(result, encoder, new PixelRowStream(image, false, ScanlineMode.AS_IS));
    }

    /**
     * Raw single-channel writer, shared by the split and alpha raw paths.
     */
    private StoredStream writeGrayStream(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        return this.writeIntoStream(result, new MLPushWriteStreamRaw(), new PixelRowStream(image, false, ScanlineMode.AS_IS));
    }

    /**
     * Flate single-channel writer, shared by the split and alpha Flate paths.
     */
    private StoredStream writeFlateGrayStream(final AtalaImage image, final StoredStream result,
            final PdfImageCompression imageCompression) {
        return this.writeIntoStream(result, new MLPushWriteStreamFlate(), new PixelRowStream(image, false, ScanlineMode.AS_IS));
    }

    /**
     * No stream is made here, because each split method makes its own two streams.
     */
    private PdfCompressedImageStreamProvider compressAsSplitChannels(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        switch (imageCompression.getCodec()) {
        case NONE:
            return this.compressSplitRaw(image, streamProvider, imageCompression);

        case FLATE:
            return this.compressSplitFlate(image, streamProvider, imageCompression);

        case DCT:
            return this.compressSplitDct(image, streamProvider, imageCompression);

        default:
            throw new PdfException(STRINGS[3] + imageCompression.getCodec().toString());
        }
    }

    /**
     * Splits all channels and writes entries 0 and 1 as separate gray streams, both with the same
     * DCT quality.
     */
    private PdfCompressedImageStreamProvider compressSplitDct(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final AtalaImage[] splitImages = image.splitChannels(Channels.ALL_CHANNELS);

        StoredStream split1Stream = streamProvider.makeStream();
        split1Stream = this.writeDctGrayStream(splitImages[0], split1Stream, imageCompression);
        StoredStream split2Stream = streamProvider.makeStream();
        split2Stream = this.writeDctGrayStream(splitImages[1], split2Stream, imageCompression);

        // The first stream holds the first channel and the second holds the second; swapping the
        // arguments would swap their roles.
        return new PdfCompressedImageStreamProvider(split1Stream, split2Stream, true);
    }

    /**
     * Raw variant of the split path: two uncompressed gray streams.
     */
    private PdfCompressedImageStreamProvider compressSplitRaw(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final AtalaImage[] splitImages = image.splitChannels(Channels.ALL_CHANNELS);

        StoredStream split1Stream = streamProvider.makeStream();
        split1Stream = this.writeGrayStream(splitImages[0], split1Stream, imageCompression);
        StoredStream split2Stream = streamProvider.makeStream();
        split2Stream = this.writeGrayStream(splitImages[1], split2Stream, imageCompression);

        return new PdfCompressedImageStreamProvider(split1Stream, split2Stream, true);
    }

    /**
     * Flate variant of the split path: two Flate gray streams.
     */
    private PdfCompressedImageStreamProvider compressSplitFlate(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final AtalaImage[] splitImages = image.splitChannels(Channels.ALL_CHANNELS);

        StoredStream split1Stream = streamProvider.makeStream();
        split1Stream = this.writeFlateGrayStream(splitImages[0], split1Stream, imageCompression);
        StoredStream split2Stream = streamProvider.makeStream();
        split2Stream = this.writeFlateGrayStream(splitImages[1], split2Stream, imageCompression);

        return new PdfCompressedImageStreamProvider(split1Stream, split2Stream, true);
    }

    /**
     * BGRA is written as a color stream plus a one-channel stream, each with the same codec.
     */
    private PdfCompressedImageStreamProvider compressAsAlpha(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        switch (imageCompression.getCodec()) {
        case NONE:
            return this.compressAlphaRaw(image, streamProvider, imageCompression);

        case FLATE:
            return this.compressAlphaFlate(image, streamProvider, imageCompression);

        case DCT:
            return this.compressAlphaDct(image, streamProvider, imageCompression);

        default:
            throw new PdfException(STRINGS[38] + imageCompression.getCodec().toString());
        }
    }

    /**
     * The first stream takes the whole four-channel image in ScanlineMode.RGB, and the second
     * takes the entry at index 3 of the split result as gray.
     */
    private PdfCompressedImageStreamProvider compressAlphaDct(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final AtalaImage[] splitImages = image.splitChannels(EnumSet.of(Channels.CHANNEL_4));

        StoredStream split1Stream = streamProvider.makeStream();
        split1Stream = this.writeDctRgbStream(image, split1Stream, imageCompression);
        StoredStream split2Stream = streamProvider.makeStream();
        split2Stream = this.writeDctGrayStream(splitImages[3], split2Stream, imageCompression);

        return new PdfCompressedImageStreamProvider(split1Stream, split2Stream, true);
    }

    /**
     * Same layout as the DCT alpha path, with both streams left uncompressed.
     */
    private PdfCompressedImageStreamProvider compressAlphaRaw(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final AtalaImage[] splitImages = image.splitChannels(EnumSet.of(Channels.CHANNEL_4));

        StoredStream split1Stream = streamProvider.makeStream();
        split1Stream = this.writeRgbStream(image, split1Stream, imageCompression);
        StoredStream split2Stream = streamProvider.makeStream();
        split2Stream = this.writeGrayStream(splitImages[3], split2Stream, imageCompression);

        return new PdfCompressedImageStreamProvider(split1Stream, split2Stream, true);
    }

    /**
     * Same layout as the DCT alpha path, with both streams Flate-compressed.
     */
    private PdfCompressedImageStreamProvider compressAlphaFlate(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        final AtalaImage[] splitImages = image.splitChannels(EnumSet.of(Channels.CHANNEL_4));

        StoredStream split1Stream = streamProvider.makeStream();
        split1Stream = this.writeFlateRgbStream(image, split1Stream, imageCompression);
        StoredStream split2Stream = streamProvider.makeStream();
        split2Stream = this.writeFlateGrayStream(splitImages[3], split2Stream, imageCompression);

        return new PdfCompressedImageStreamProvider(split1Stream, split2Stream, true);
    }

    /**
     * Called only from compress for 64-bit BGRA; the guard throws IllegalArgumentException for any
     * other format.
     */
    private PdfCompressedImageStreamProvider compressAs32Bit(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        if (image.getPixelFormat() != PixelFormat.PIXEL_64BPP_BGRA) {
            throw new IllegalArgumentException(STRINGS[15]);
        }

        // The reduced copy is a new image. All writing into the streams finishes before
        // compressAsAlpha returns, so disposing it in finally is done after use.
        final AtalaImage reduced = image.getChangedPixelFormat(PixelFormat.PIXEL_32BPP_BGRA);

        try {
            return this.compressAsAlpha(reduced, streamProvider, imageCompression);
        } finally {
            reduced.dispose();
        }
    }

    /**
     * Called only from compress for 48-bit BGR; other formats throw IllegalArgumentException.
     */
    private PdfCompressedImageStreamProvider compressAs24Bit(final AtalaImage image,
            final StoredStreamProvider streamProvider, final PdfImageCompression imageCompression) {
        if (image.getPixelFormat() != PixelFormat.PIXEL_48BPP_BGR) {
            throw new IllegalArgumentException(STRINGS[0]);
        }

        // The temporary 24-bit copy is disposed in finally, including when compressAsRgb24 throws
        // for an unsupported codec.
        final AtalaImage reduced = image.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);

        try {
            return this.compressAsRgb24(reduced, streamProvider, imageCompression);
        } finally {
            reduced.dispose();
        }
    }

    /**
     * Converts every palette entry, in index order, to a PDF color through java.awt.Color. Only R,
     * G and B are passed on, so any alpha in the palette is dropped.
     */
    private List<PdfColor> paletteToPdfColors(final Palette palette) {
        final List<PdfColor> colors = new ArrayList<PdfColor>();

        for (int i = 0; i < palette.getColors(); i++) {
            final Color entry = palette.getEntry(i);
            final java.awt.Color color = new java.awt.Color(entry.getR(), entry.getG(), entry.getB());

            colors.add(PdfColorFactory.fromColor(color));
        }

        return colors;
    }

    /**
     * Looks up the named field on the runtime class of source and sets it. A field that cannot be
     * found throws PdfException with the field name in the message.
     */
    private void setFieldChecked(final Object source, final String name, final Class<?> type, final Object value) {
    	final FieldAccessor fieldInfo = FieldAccessor.fromName(source.getClass(), name);

        if (fieldInfo != null) {
            fieldInfo.setValue(source, value);
        } else {
            throw new PdfException(STRINGS[18] + name + STRINGS[17]);
        }
    }

    /**
     * The boolean is boxed when passed as the field value.
     */
    private void setBooleanField(final Object source, final boolean value) {
        this.setFieldChecked(source, STRINGS[11], Boolean.TYPE, value);
    }

    /**
     * Writes the JPX quality taken from the codec details.
     */
    private void setDoubleField(final Object source, final double value) {
        this.setFieldChecked(source, STRINGS[39], Double.TYPE, value);
    }

    /**
     * Loads the enum class by name and finds the constant whose toString equals internalValue. Any
     * failure in that lookup, including a class that is not an enum, is wrapped in PdfException;
     * if no constant matches, null is stored.
     */
    private void setEnumField(final Object source, final String internalValue) {
        Class enumClazz = null;
        Object enumValue = null;

        try {
            enumClazz = Class.forName(STRINGS[30]);
            enumValue = findEnumConstant(enumClazz, internalValue);
        } catch (final Exception ex) {
            throw new PdfException(STRINGS[29] + ex.getMessage());
        }

        this.setFieldChecked(source, STRINGS[31], enumClazz, enumValue);
    }

    /**
     * Matches on toString, not name(), and returns the first match or null. For a class that is
     * not an enum, getEnumConstants returns null and the loop throws NullPointerException.
     */
    static Object findEnumConstant(final Class<?> clazz, final String name) {
        final Object[] constants = clazz.getEnumConstants();

        for (final Object constant : constants) {
            if (name.equals(constant.toString())) {
                return constant;
            }
        }

        return null;
    }
}
