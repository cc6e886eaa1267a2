/*
 * Wraps an in-memory raster or an already-encoded byte range as a PDF image XObject, recording its
 * width, height, bits per component, color space and compression. The three public constructors
 * check the requested compression against per-format tables, derive the PDF color space (building
 * an indexed or ICC color space where one applies), and then let validateCompression swap in a
 * fallback for encoders that are not enabled. At write time, toStream checks the document's color
 * settings and rebuilds the Filter and DecodeParms entries from the compression choice.
 * writeStream then encodes the held image through the codec factory, or copies the raw bytes when
 * the image came from a stream.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.NotSupportedException;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.codec.pdf.ImageStreamWriter;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.PdfObjectArray;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class PdfImage extends PdfStream {
    private int width;
    private int height;
    private ColorSpaceType colorSpace;
    private int bitsPerComponent;
    // Optional properties
    private RenderingIntent intent=RenderingIntent.NONE;
    private boolean imageMask=false;
    private PdfStream mask=null;
    private boolean interpolate=false;
    private PdfObjectArray alternates=null;
    private PdfImage sMask=null;
    private int sMaskInData=0;
    private int structParent=0;
    private String id=null;
    private DelayableObject opi=null;
    private PdfStream metadata=null;
    private DelayableObject optionalContent=null;
    // Non-PDF properties
    private PdfIndexedColorSpace palette=null;
    private AtalaImage image=null;
    private CompressionType compression=CompressionType.NONE;
    private int jpegQuality=80;
    private static boolean jpxSupported=false;
    private static boolean jbig2Supported=false;
    private PdfIccColorSpace iccProfile=null;
    private double jpeg2000CompressionFactor;
    private boolean useLossyJb2Compression=false;
    private DefaultCodecFactory codecFactory=new DefaultCodecFactory(this);

    /**
     * Creates a PDF image from a 32-bit BGRA image, keeping the alpha channel as a soft mask.
     *
     * @param image        Image to encode.
     * @param compression  Compression type of the color data.
     */
    public static PdfImage From32bppBgra(AtalaImage image, CompressionType compression) {
        if (image.getPixelFormat() != PixelFormat.PIXEL_32BPP_BGRA) {
            throw new IllegalArgumentException(strings[18]);
        }
        AtalaImage colorImage = image.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
        AtalaImage alphaImage = image.splitChannels(EnumSet.of(Channels.CHANNEL_4))[3];
        PdfImage pdfImage = new PdfImage(colorImage, compression);
        pdfImage.setSMask(new PdfImage(alphaImage, CompressionType.FLATE));
        return pdfImage;
    }

    public PdfImage(AtalaImage image) {
        this(image, CompressionType.NONE);
    }

    /**
     * Hands the held raster to the caller and clears the field, so it is not disposed later by
     * releaseResources. After this call, validateCompression returns early and the compression
     * choice is kept as it is.
     */
    public AtalaImage releaseImage() {
        if (image == null) {
            return null;
        } else {
            AtalaImage released = image;
            image = null;
            return released;
        }
    }

    /**
     * Must run after image and compression are set. With both support flags left false by the
     * static initializer, JBIG2 always becomes CCITT Group 4 here, and JPX becomes Flate for
     * 16-bit samples or DCT otherwise. For example, an 8-bit RGB image asked for as JPX ends up as
     * DCT.
     */
    private void validateCompression() {
        if (image == null) {
            // Data already encoded keep their compression.
            return;
        }
        if (compression == CompressionType.JBIG2 && !jbig2Supported) {
            compression = CompressionType.CCITT_GROUP_4;
        } else if (compression == CompressionType.JPX && !jpxSupported) {
            compression = bitsPerComponent == 16 ? CompressionType.FLATE : CompressionType.DCT;
        }
    }

    /**
     * Gives bits per sample, not per pixel: 24-bit BGR and 32-bit CMYK both give 8, because each
     * channel is 8 bits. Any format not listed, including 48-bit BGR, throws.
     */
    private static int bitsForFormat(PixelFormat pixelFormat) {
        switch (pixelFormat) {
            case PIXEL_1BPP_INDEXED:
                return 1;
            case PIXEL_16BPP_GRAYSCALE:
                return 16;
            case PIXEL_24BPP_BGR:
            case PIXEL_32BPP_CMYK:
            case PIXEL_8BPP_GRAYSCALE:
            case PIXEL_8BPP_INDEXED:
                return 8;
            case PIXEL_4BPP_INDEXED:
                return 4;
        }

        throw new IllegalArgumentException(strings[13]);
    }

    /**
     * Maps each supported format to its PDF color space. Every indexed depth gives INDEXED, and
     * the palette is built separately by the constructor.
     */
    private static ColorSpaceType colorSpaceForFormat(PixelFormat pixelFormat) {
        switch (pixelFormat) {
            case PIXEL_1BPP_INDEXED:
            case PIXEL_8BPP_INDEXED:
            case PIXEL_4BPP_INDEXED:
                return ColorSpaceType.INDEXED;
            case PIXEL_16BPP_GRAYSCALE:
            case PIXEL_8BPP_GRAYSCALE:
                return ColorSpaceType.DEVICE_GRAY;
            case PIXEL_32BPP_CMYK:
                return ColorSpaceType.DEVICE_CMYK;
            case PIXEL_24BPP_BGR:
                return ColorSpaceType.DEVICE_RGB;
        }

        throw new IllegalArgumentException(strings[6]);
    }

    /**
     * The indexed color space gets an ICC base only when the image carries a color profile. That
     * base is always tagged DeviceRGB with 3 components, since palette entries are RGB colors.
     */
    private void loadColorSpaceFromImage(AtalaImage image) {
        palette = new PdfIndexedColorSpace(this, image.getPalette());
        if (image.getColorProfile() != null) {
            palette.setIccProfile(new PdfIccColorSpace(this, image.getColorProfile(),
                ColorSpaceType.DEVICE_RGB, 3));
        }
    }

    private void setPaletteColorSpace(Palette palette) {
        this.palette = new PdfIndexedColorSpace(this, palette);
    }

    /**
     * Returns true when the property was written here and so must not be written again. For the
     * color-space property, a palette takes priority over the image-level ICC profile. If the
     * palette has no ICC base of its own, the image-level profile is lent to it for this one write
     * and then put back, so the palette's stored state is unchanged afterwards. All other
     * properties go to the inherited writer using a copy of the options with bit value 2 cleared.
     */
    protected boolean writeCustomProperty(String name, Object property, ObjectWriteOptions format,
                                          HashMap<String, PdfSerializable> written, ObjectReference out,
                                          PdfDocumentWriter settings) throws IOException {
        if (name.equals(strings[17]) && (palette != null || iccProfile != null)) {
            ObjectSerializer.writeName(strings[16], out, settings);
            if (palette != null) {
                PdfIccColorSpace saveIcc = palette.getIccProfile();
                palette.setIccProfile(saveIcc != null ? saveIcc : iccProfile);
                ObjectSerializer.writeReferencedObject(palette, out, settings);
                palette.setIccProfile(saveIcc);
            } else {
                ObjectSerializer.writeReferencedObject(iccProfile, out, settings);
            }
            return true;
        }

        ObjectWriteOptions writeFormat = new ObjectWriteOptions(format);
        writeFormat.setFlags(writeFormat.getFlags() & ~2);
        try {
            return super.writeProperty(name, property, writeFormat, written, out, settings);
        } finally {
            writeFormat.setFlags(writeFormat.getFlags() | 2);
        }
    }

    @Override
    public void toStream(ObjectReference os, PdfDocumentWriter settings) {
        // An indexed image is checked as DeviceRGB, because its palette colors are RGB values.
        ColorSpaceType csToTest = colorSpace==ColorSpaceType.INDEXED ? ColorSpaceType.DEVICE_RGB : colorSpace;
        if (!settings.areColorSettingsAcceptable(csToTest))
            throw new PdfException(strings[3] + colorSpace.nameString() + strings[2] + settings.getGlobalColorspace().nameString() + strings[4]);
        // Filters are rebuilt before the inherited writer emits the dictionary, so Filter and
        // DecodeParms always match the current compression.
        applyImageFilters();
        super.toStream(os, settings);
    }

    /**
     * Clears any earlier filter list first, so calling this again does not stack filters. Only
     * CCITT Group 4 adds decode parameters here; the other compressions add a single filter name.
     */
    private void applyImageFilters() {
        getFilter().clear();
        switch (compression) {
            case CCITT_GROUP_4:
                addCcittFaxFilter();
                break;
            case FLATE:
                addFlateFilter();
                break;
            case DCT:
                addDctFilter();
                break;
            case LZW:
                getFilter().add(FilterName.LZW_DECODE);
                break;
            case RUN_LENGTH:
                getFilter().add(FilterName.RUN_LENGTH_DECODE);
                break;
            case JBIG2:
                getFilter().add(FilterName.JBIG2_DECODE);
                break;
            case JPX:
                getFilter().add(FilterName.JPX_DECODE);
                break;
            case NONE:
                // Nothing to do here.
                break;
            default:
                throw new IllegalArgumentException(strings[5] + compression);
        }
    }

    private void addDctFilter() {
        getFilter().add(FilterName.DCT_DECODE);
    }

    private void addFlateFilter() {
        getFilter().add(FilterName.FLATE_DECODE);
    }

    /**
     * Writes the width and height into a fresh decode-parameter dictionary. getOrCreateDecodeParms
     * empties the array first, so each write holds exactly one dictionary. When an in-memory image
     * is held, it must be 1-bit indexed, or this throws. If palette entry 1 is pure black (0,0,0),
     * a boolean flag entry is set to true and the palette is kept. Otherwise an indexed color
     * space is built with the two entries swapped; for example, entry 0 black and entry 1 white
     * gives a palette of white then black.
     */
    private void addCcittFaxFilter() {
        PdfObjectArray parms = getOrCreateDecodeParms();
        if (parms == null)
            throw new NullPointerException(strings[7]);

        DelayableObject decodeParmsDict = new DelayableObject();
        if (decodeParmsDict.getExtraEntries() == null)
            throw new NullPointerException(strings[9]);
        parms.add(decodeParmsDict);

        decodeParmsDict.getExtraEntries().put("", new PdfNumber(-1));
        decodeParmsDict.getExtraEntries().put(strings[12], new PdfNumber(width));
        decodeParmsDict.getExtraEntries().put(strings[8], new PdfNumber(height));
        if (image != null) {
            if (image.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED) {
                // This sets a palette on the caller's image itself, so the change stays after
                // writing.
                if (image.getPalette() == null) {
                    // Suppose default black-and-white indexed palette.
                    image.setPalette(new Palette(PaletteType.BLACK_AND_WHITE));
                }
                Color color = image.getPalette().getEntry(1);
                if (color.getR() == 0 && color.getG() == 0 && color.getB() == 0) {
                    decodeParmsDict.getExtraEntries().put(strings[11], true);
                } else {
                    Palette swappedPalette = new Palette(2);
                    swappedPalette.setEntry(0, image.getPalette().getEntry(1));
                    swappedPalette.setEntry(1, image.getPalette().getEntry(0));
                    setPaletteColorSpace(swappedPalette);
                }
            }
            else {
                throw new IllegalArgumentException(strings[10]);
            }
            // The held image is also given an sRGB profile when it has none, which again changes
            // the caller's object. This lets the ICC base below be built for the indexed color
            // space.
            if (image.getColorProfile() == null) {
                image.setColorProfile(ColorProfile.fromSrgb());
            }
            if (image.getColorProfile() != null && palette != null) {
                palette.setIccProfile(new PdfIccColorSpace(this, image.getColorProfile(), ColorSpaceType.DEVICE_RGB,
                    3));
            }
        }
        getFilter().add(FilterName.CCITT_FAX_DECODE);
    }

    /**
     * Reuses the existing DecodeParms array when there is one, but always empties it, so the
     * caller gets an empty array either way.
     */
    private PdfObjectArray getOrCreateDecodeParms() {
        PdfObjectArray parms = getDecodeParms();
        if (parms == null) {
            parms = new PdfObjectArray();
            setDecodeParms(parms);
        }
        parms.clear();
        return parms;
    }

    @Override
    protected void writeStream(ObjectReference os, PdfDocumentWriter settings) throws IOException {
        // A raw stream is present only for the two byte-range constructors, and those bytes are
        // copied already encoded.
        if (getStream() != null) {
            // Raw data has been set, use default writing.
            super.writeStream(os, settings);
            return;
        }

        ImageStreamWriter imageSource = null;
        try {
            imageSource = new ImageStreamWriter(image);

            // Encodes the held image with the filters and decode parameters chosen in
            // applyImageFilters, through this image's codec factory. It returns the number of
            // bytes written.
            long streamSize = writeStreamContents(imageSource, os, settings, getFilter(), getDecodeParms(),
                getCodecFactory(), false);

            // Length is updated only when a filter is present. The long size is narrowed to int,
            // so a stream of 2^31 bytes or more would give a wrong Length.
            if (!getFilter().isEmpty()) {
                getLength().setIValue((int) streamSize);
            }
        } finally {
            // The writer is closed even if encoding fails, but the image itself is not disposed
            // here.
            if (imageSource != null)
                imageSource.close();
        }
    }

    protected StreamCodecFactory getCodecFactory() {
        return codecFactory;
    }

    /**
     * Each table below lists the compressions that the constructors accept for one pixel format.
     * NONE is accepted separately for every format.
     */
    private static final CompressionType[] bilevelFilters = {
            CompressionType.CCITT_GROUP_4, CompressionType.RUN_LENGTH,
            CompressionType.LZW, CompressionType.FLATE,
            CompressionType.JBIG2
    };

    private static final CompressionType[] grayFilters = {
            CompressionType.LZW, CompressionType.FLATE,
            CompressionType.RUN_LENGTH,
            CompressionType.DCT, CompressionType.JPX
    };


    private static final CompressionType[] rgbFilters = {
            CompressionType.LZW, CompressionType.FLATE,
            CompressionType.DCT, CompressionType.JPX
    };

    private static final CompressionType[] sixteenBitFilters = {
            CompressionType.LZW, CompressionType.FLATE,
            CompressionType.JPX
    };

    private static final CompressionType[] fourComponentFilters = {
            CompressionType.LZW, CompressionType.FLATE,
            CompressionType.DCT, CompressionType.RUN_LENGTH,
            CompressionType.JPX
    };

    private static final CompressionType[] indexed8Filters = {
            CompressionType.LZW, CompressionType.FLATE,
            CompressionType.DCT, CompressionType.RUN_LENGTH
    };


    private static final CompressionType[] indexed4Filters = {
            CompressionType.LZW, CompressionType.FLATE,
            CompressionType.DCT, CompressionType.RUN_LENGTH
    };

    private static final CompressionType[] jpxFilters = {
            CompressionType.JPX
    };

    /**
     * Returns null for formats with no table. isFormatCompressionAllowed treats that as rejecting
     * every compression except NONE.
     */
    private static CompressionType[] filtersForFormat(PixelFormat format) {
        switch (format) {
            case PIXEL_1BPP_INDEXED:
                return bilevelFilters;
            case PIXEL_16BPP_GRAYSCALE:
                return sixteenBitFilters;
            case PIXEL_48BPP_BGR:
                return jpxFilters;
            case PIXEL_24BPP_BGR:
                return rgbFilters;
            case PIXEL_32BPP_CMYK:
                return fourComponentFilters;
            case PIXEL_8BPP_GRAYSCALE:
                return grayFilters;
            case PIXEL_8BPP_INDEXED:
                return indexed8Filters;
            case PIXEL_4BPP_INDEXED:
                return indexed4Filters;
            default:
                return null;
        }
    }

    private static boolean containsFilter(CompressionType[] filters, CompressionType compression) {
        for (CompressionType filter : filters) {
            if (filter == compression) {
                return true;
            }
        }

        return false;
    }

    private static boolean isCompressionAllowed(AtalaImage image, CompressionType compression) {
        return isFormatCompressionAllowed(image.getPixelFormat(), compression);
    }

    /**
     * For example, 8-bit grayscale with DCT gives grayFilters, which contains DCT, so the result
     * is true. 1-bit indexed with DCT gives false.
     */
    private static boolean isFormatCompressionAllowed(PixelFormat format, CompressionType compression) {
        if (compression == CompressionType.NONE)
            return true;

        CompressionType[] filters = filtersForFormat(format);
        if (filters == null)
            return false;

        return containsFilter(filters, compression);
    }

    /**
     * Picks a pixel format that stands for the given color space and depth, then checks that
     * format's table. For example, DeviceRGB at 16 bits uses the 48-bit table, which allows only
     * JPX. Any other pair, such as DeviceCMYK at 16 bits, gives false unless the compression is
     * NONE.
     */
    private static boolean isColorSpaceCompressionAllowed(
            ColorSpaceType colorSpace, int bitsPerComponent, CompressionType compression) {
        if (compression == CompressionType.NONE)
            return true;

        switch (colorSpace) {
            case DEVICE_GRAY:
                switch (bitsPerComponent)
                {
                    case 1:
                        return isFormatCompressionAllowed(PixelFormat.PIXEL_1BPP_INDEXED, compression);
                    case 8:
                        return isFormatCompressionAllowed(PixelFormat.PIXEL_8BPP_GRAYSCALE, compression);
                    case 16:
                        return isFormatCompressionAllowed(PixelFormat.PIXEL_16BPP_GRAYSCALE, compression);
                }
                break;
            case DEVICE_RGB:
                if (bitsPerComponent == 8)
                    return isFormatCompressionAllowed(PixelFormat.PIXEL_24BPP_BGR, compression);
                else if (bitsPerComponent == 16)
                    return isFormatCompressionAllowed(PixelFormat.PIXEL_48BPP_BGR, compression);
                break;
            case DEVICE_CMYK:
                if (bitsPerComponent == 8)
                    return isFormatCompressionAllowed(PixelFormat.PIXEL_32BPP_CMYK, compression);
                break;
            case INDEXED:
                switch (bitsPerComponent)
                {
                    case 1:
                        return isFormatCompressionAllowed(PixelFormat.PIXEL_1BPP_INDEXED, compression);
                    case 4:
                        return isFormatCompressionAllowed(PixelFormat.PIXEL_4BPP_INDEXED, compression);
                    case 8:
                        return isFormatCompressionAllowed(PixelFormat.PIXEL_8BPP_INDEXED, compression);
                }
                break;
        }

        return false;
    }

    public static CompressionType getBestCompression(AtalaImage image) {
        return getBestCompression(image.getPixelFormat());
    }

    /**
     * With the support flags false, 1-bit images get CCITT Group 4 and 24-bit BGR gets Flate. Any
     * format not listed, such as 48-bit BGR, throws NotSupportedException.
     */
    public static CompressionType getBestCompression(PixelFormat format) {
        switch (format) {
            case PIXEL_1BPP_INDEXED:
                if (jbig2Supported) {
                    return CompressionType.JBIG2;
                }
                return CompressionType.CCITT_GROUP_4;
            case PIXEL_16BPP_GRAYSCALE:
            case PIXEL_8BPP_INDEXED:
            case PIXEL_4BPP_INDEXED:
                return CompressionType.FLATE;
            case PIXEL_32BPP_CMYK:
            case PIXEL_8BPP_GRAYSCALE:
                return CompressionType.DCT;
            case PIXEL_24BPP_BGR:
                if (jpxSupported) {
                    return CompressionType.JPX;
                }
                return CompressionType.FLATE;
        }

        throw new NotSupportedException(strings[20]);
    }


    /**
     * Disposes only a raster this object still holds. One already handed out by releaseImage is
     * left to its new owner.
     */
    protected void releaseResources() {
        AtalaImage image = releaseImage();
        if (image != null) {
            image.dispose();
        }
    }

    /**
     * Only stored and read here. Nothing in this class reads this setting during encoding.
     */
    public final boolean getUseLossyJb2Compression() {
        return useLossyJb2Compression;
    }

    public final void setUseLossyJb2Compression(boolean value) {
        useLossyJb2Compression = value;
    }


    /**
     * Type and Subtype are fixed, so every instance is written as an image XObject.
     */
    @PdfProperty(flags=8)
    public final PdfElementType getType() { return PdfElementType.X_OBJECT; }

    @PdfProperty(flags=8)
    public final PdfSubtype getSubtype() { return PdfSubtype.IMAGE; }

    @PdfProperty
    public final int getWidth() { return width; }

    public final void setWidth(int value) { width=value; }

    @PdfProperty
    public final int getHeight() { return height; }

    public final void setHeight(int value) { height=value; }

    @PdfProperty(flags=30)
    public final ColorSpaceType getColorSpace() { return colorSpace; }

    @PdfProperty
    public final int getBitsPerComponent() { return bitsPerComponent; }

    public final void setBitsPerComponent(int value) { bitsPerComponent=value; }

    // Optional properties

    @PdfProperty(flags=28)
    public final RenderingIntent getIntent() { return intent; }

    @PdfProperty(flags=4)
    public final boolean getImageMask() { return imageMask; }

    /**
     * Each default method below returns the same value as the initial value of its field.
     */
    public static boolean defaultImageMask() { return false; }

    @PdfProperty(flags=5)
    public final PdfStream getMask() { return mask; }

    @PdfProperty(flags=4)
    @PdfRestricted
    public final boolean getInterpolate() { return interpolate; }

    public final void setInterpolate(boolean value) { interpolate=value; }

    /**
     * Lists the values that Interpolate may take under the restriction on its getter; the only
     * value listed is false.
     */
    @SuppressWarnings("unused")
    public static Object[] restrictedInterpolate() { return new Object[] { false }; }

    public static boolean defaultInterpolate() { return false; }

    @PdfProperty(flags=4, version=1.3)
    @PdfRestricted(flags=2)
    public final PdfObjectArray getAlternates() { return alternates; }

    @PdfProperty(flags=5, version=1.4)
    public final PdfImage getSMask() { return sMask; }

    public final void setSMask(PdfImage value) { sMask=value; }

    @PdfProperty(flags=4, version=1.5)
    public final int getSMaskInData() { return sMaskInData; }

    public final void setSMaskInData(int value) { sMaskInData=value; }

    public static int defaultSMaskInData() { return 0; }

    @PdfProperty(flags=4, version=1.3)
    public final int getStructParent() { return structParent; }

    public final void setStructParent(int value) { structParent=value; }

    public static int defaultStructParent() { return 0; }

    @PdfProperty(flags=5, version=1.3)
    public final String getID() { return id; }

    public final void setID(String value) { id=value; }

    @PdfProperty(flags=4, version=1.2)
    @PdfRestricted(flags=2)
    public final DelayableObject getOPI() { return opi; }

    @SuppressWarnings("unused")
    @PdfProperty(flags=4, version=1.4)
    public final DelayableObject getMetadata() { return metadata; }

    @PdfProperty(flags=4, version=1.5)
    public final DelayableObject getOC() { return optionalContent; }

    /**
     * Stored for encoding, with 80 as the initial value. No range check is made here.
     */
    public final int getJpegQuality() {
        return jpegQuality;
    }

    public final void setJpegQuality(int value) {
        jpegQuality = value;
    }

    /**
     * Starts at 0.0, since the field has no initializer. No range check is made here.
     */
    public final double getJpeg2000CompressionFactor() {
        return jpeg2000CompressionFactor;
    }

    public final void setJpeg2000CompressionFactor(double value) {
        jpeg2000CompressionFactor = value;
    }

    /**
     * Creates a PDF image written out using the given format and encoding filter.
     *
     * @param image            Image to encode.
     * @param compressionType  Compression type of the image.
     */
    public PdfImage(AtalaImage image, CompressionType compressionType) {
        // Checks come before any field is set, so a rejected image leaves no partly built state
        // behind.
        super();

        if (image == null) {
            throw new IllegalArgumentException(strings[15]);
        }

        if (!isCompressionAllowed(image, compressionType)) {
            throw new IllegalArgumentException(strings[14]);
        }

        this.width = image.getWidth();
        this.height = image.getHeight();
        this.bitsPerComponent = bitsForFormat(image.getPixelFormat());
        this.colorSpace = colorSpaceForFormat(image.getPixelFormat());
        // A JBIG2 request still becomes CCITT Group 4 in validateCompression while the flag is
        // false. In that case the color space stays DeviceGray, and no palette is built here.
        if (this.colorSpace == ColorSpaceType.INDEXED) {
            // JBIG2-compressed indexed images are treated as DeviceGray.
            if (compressionType == CompressionType.JBIG2) {
                this.colorSpace = ColorSpaceType.DEVICE_GRAY;
            }
            else {
                loadColorSpaceFromImage(image);
            }
        }
        else
        {
            // Gray images never get an ICC profile here. For the others, the component count is
            // color depth divided by 8: for example, 24-bit BGR gives 3 and 32-bit CMYK gives 4.
            if ((image.getColorProfile()!=null) && (!PixelFormatUtilities.isGray(image.getPixelFormat())))
            {
                iccProfile=new PdfIccColorSpace(this, image.getColorProfile(),
                    this.colorSpace, image.getColorDepth() / 8);
            }
        }

        this.image = image;
        this.compression = compressionType;

        validateCompression();
    }

    /**
     * Refers to already-encoded bytes at the given offset, and the length is narrowed to int.
     * Indexed data is rejected here because it needs the palette overload.
     */
    public PdfImage(ImageInputStream stream, long streamOffset, long length, int width, int height,
                                int bitsPerComponent, ColorSpaceType colorSpace, CompressionType compressionType) {
        super(stream, streamOffset, (int) length);

        if (colorSpace == ColorSpaceType.INDEXED) {
            throw new PdfException(strings[0]);
        }

        // The check uses the color space and depth as given, so for example DeviceGray at 8 bits
        // with DCT passes.
        if (!isColorSpaceCompressionAllowed(colorSpace, bitsPerComponent, compressionType)) {
            throw new PdfException(strings[1]);
        }

        this.width = width;
        this.height = height;
        this.bitsPerComponent = bitsPerComponent;
        this.colorSpace = colorSpace;
        this.compression = compressionType;

        // No raster is held, so this returns at once and the given compression is kept, even JBIG2
        // or JPX.
        validateCompression();
    }

    /**
     * The color space is fixed as indexed before the check, so only 1, 4 or 8 bits per component
     * can pass. The palette is wrapped last, after validation succeeds.
     */
    public PdfImage(ImageInputStream stream, long streamOffset, long length, int width, int height,
                                int bitsPerComponent, Palette palette, CompressionType compressionType) {
        super(stream, streamOffset, (int) length);

        this.colorSpace = ColorSpaceType.INDEXED;
        if (!isColorSpaceCompressionAllowed(this.colorSpace, bitsPerComponent, compressionType)) {
            throw new PdfException(strings[19]);
        }

        this.width = width;
        this.height = height;
        this.bitsPerComponent = bitsPerComponent;

        this.compression = compressionType;

        validateCompression();

        setPaletteColorSpace(palette);
    }

    /**
     * These static readers give code in the same package the raw field values. The ICC profile has
     * no other getter.
     */
    static int peekWidth(PdfImage image) {
        return image.width;
    }

    static int peekHeight(PdfImage image) {
        return image.height;
    }

    static PdfIccColorSpace peekIccProfile(PdfImage image) {
        return image.iccProfile;
    }

    static ColorSpaceType peekColorSpace(PdfImage image) {
        return image.colorSpace;
    }

    static {
        jpxSupported = false;
        jbig2Supported = false;
    }

    /*
    Obfuscated strings
     */
    private static final String[] strings = new String[21];

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        // Runs when the class is first loaded, filling the message and key table used by the
        // exceptions and by writeCustomProperty. Each entry's length is kept as it is.
        for (int slot = 0; slot < encoded.length; slot++) {
            char[] chars = encoded[slot].toCharArray();
            int index = 0;
            // Each character is XOR-masked with a key chosen by its position.
            while (index < chars.length) {
                int key;
                // The key repeats every five characters: positions 0 to 4 use 1, 57, 71, 68 and
                // 65. For example, position 7 gives 7 % 5 = 2, so the key is 71.
                switch (index % 5) {
                    case 0:
                        key = 1;
                        break;
                    case 1:
                        key = 57;
                        break;
                    case 2:
                        key = 71;
                        break;
                    case 3:
                        key = 68;
                        break;
                    default:
                        key = 65;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            // Interning the result lets equal entries share one String instance.
            strings[slot] = new String(chars).intern();
        }
    }
}
