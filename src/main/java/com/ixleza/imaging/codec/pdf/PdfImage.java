/*
 * Wraps a raster image as a PDF image XObject stream. The image comes either from an in-memory
 * AtalaImage that is encoded at write time or from a byte range of an input stream that is already
 * encoded. Constructors check the pixel format, or the color space and bit depth, against
 * per-format compression tables. They then derive width, height, bits per component and color
 * space, and may build an indexed palette color space or a default ICC profile. When written,
 * toStream checks the writer's color settings and rebuilds the filter list from the chosen
 * compression. writeStream then either copies the source bytes or encodes the held image through
 * the codec factory.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.NotSupportedException;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.PdfObjectArray;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.CompressionType;
import com.ixleza.pdfdoc.midlevel.FilterName;
import com.ixleza.pdfdoc.midlevel.PdfSerializable;
import com.ixleza.pdfdoc.midlevel.DelayableObject;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfElementType;
import com.ixleza.pdfdoc.midlevel.ObjectSerializer;
import com.ixleza.pdfdoc.midlevel.ObjectReference;
import com.ixleza.pdfdoc.midlevel.PdfProperty;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.ObjectWriteOptions;
import com.ixleza.pdfdoc.midlevel.RenderingIntent;
import com.ixleza.pdfdoc.midlevel.PdfRestricted;
import com.ixleza.pdfdoc.midlevel.StreamCodecFactory;
import com.ixleza.pdfdoc.midlevel.PdfSubtype;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class PdfImage extends PdfStream
{
    private int width;
    private int height;
    private ColorSpaceType colorSpace;
    private int bitsPerComponent;
    private RenderingIntent intent = RenderingIntent.NONE;
    private boolean imageMask = false;
    private PdfStream mask = null;
    private boolean interpolate = false;
    private PdfObjectArray alternates = null;
    /**
     * Soft-mask image written as this image's SMask entry; From32bppBgra fills it with the alpha
     * channel.
     */
    private PdfImage sMask = null;
    private int sMaskInData = 0;
    private int structParent = 0;
    private String id = null;
    private DelayableObject opi = null;
    private PdfStream metadata = null;
    private DelayableObject oc = null;
    /**
     * Indexed color space built from a palette. It is set by initColorSpace, by setPalette and by
     * the CCITT path's palette swap, and writeCustomProperty writes it in place of the plain color
     * space entry.
     */
    private PaletteColorSpace paletteSpace = null;
    /**
     * In-memory source image. It stays null for stream-backed instances and becomes null after
     * releaseImage, which makes adjustCompression return at once and writeStream encode from it
     * only while it is held.
     */
    private AtalaImage image = null;
    private CompressionType compression = CompressionType.NONE;
    private int jpegQuality = 80;
    /**
     * Capability flags read by adjustCompression and getBestCompression; while false, JPX and
     * JBIG2 requests are replaced or never chosen.
     */
    private static boolean jpxDecodeSupported = false;
    private static boolean jbig2Supported = false;
    /**
     * Set only for a non-indexed, non-gray in-memory image that carries a color profile, and
     * written by writeCustomProperty as the color space when no palette exists.
     */
    private IccProfileStream defaultIccProfile = null;
    private double jpeg2000CompressionFactor;
    private boolean useLossyJb2Compression = false;
    /**
     * Bound to this instance when constructed and handed to writeStreamContents through
     * getCodecFactory.
     */
    private CodecFactory codecFactory = new CodecFactory(this);
    /**
     * Allowed compressions per pixel format, chosen by compressionsFor. containsCompression only
     * tests membership, so the order inside each array has no effect.
     */
    private static CompressionType[] bilevelCompressions = new CompressionType[]{CompressionType.CCITT_GROUP_4, CompressionType.RUN_LENGTH, CompressionType.LZW, CompressionType.FLATE, CompressionType.JBIG2};
    private static CompressionType[] grayCompressions = new CompressionType[]{CompressionType.LZW, CompressionType.FLATE, CompressionType.RUN_LENGTH, CompressionType.DCT, CompressionType.JPX};
    private static CompressionType[] rgbCompressions = new CompressionType[]{CompressionType.LZW, CompressionType.FLATE, CompressionType.DCT, CompressionType.JPX};
    private static CompressionType[] sixteenBitCompressions = new CompressionType[]{CompressionType.LZW, CompressionType.FLATE, CompressionType.JPX};
    private static CompressionType[] cmykCompressions = new CompressionType[]{CompressionType.LZW, CompressionType.FLATE, CompressionType.DCT, CompressionType.RUN_LENGTH, CompressionType.JPX};
    private static CompressionType[] indexed8Compressions = new CompressionType[]{CompressionType.LZW, CompressionType.FLATE, CompressionType.DCT, CompressionType.RUN_LENGTH};
    private static CompressionType[] indexed4Compressions = new CompressionType[]{CompressionType.LZW, CompressionType.FLATE, CompressionType.DCT, CompressionType.RUN_LENGTH};
    /**
     * Only JPX is listed for 48-bit BGR, which isCombinationValid reaches for DeviceRGB at 16 bits
     * per component.
     */
    private static CompressionType[] jpxCompressions = new CompressionType[]{CompressionType.JPX};

    /**
     * Builds a 24-bit color image with the requested compression and attaches a Flate-compressed
     * soft mask made from the alpha channel. Any other pixel format is rejected before any
     * conversion is done.
     */
    public static PdfImage From32bppBgra(AtalaImage originalImage, CompressionType imageCompression)
    {
        if(originalImage.getPixelFormat() != PixelFormat.PIXEL_32BPP_BGRA)
        {
            throw new IllegalArgumentException(PdfImage.strings[20]);
        }
        else
        {
            AtalaImage image24 = originalImage.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
            // The alpha plane is taken from index 3 of the array that splitChannels returns for
            // the fourth channel.
            AtalaImage alphaImage = originalImage.splitChannels(EnumSet.of(Channels.CHANNEL_4))[3];
            PdfImage pdfImage = new PdfImage(image24, imageCompression);
            pdfImage.setSMask(new PdfImage(alphaImage, CompressionType.FLATE));
            return pdfImage;
        }
    }

    public PdfImage(AtalaImage image)
    {
        this(image, CompressionType.NONE);
    }

    /**
     * Validation comes first, so an unsupported pairing such as DCT for a 1-bit indexed image
     * throws before any field is set.
     */
    public PdfImage(AtalaImage image, CompressionType imageCompression)
    {
        if(image == null)
        {
            throw new IllegalArgumentException(PdfImage.strings[15]);
        }
        else if(!isImageCompressionAllowed(image, imageCompression))
        {
            throw new IllegalArgumentException(PdfImage.strings[16]);
        }
        else
        {
            width = image.getWidth();
            height = image.getHeight();
            // Only the pixel formats mapped by bitsPerComponentFor and colorSpaceFor get past
            // these lines; any other format throws here even if its compression passed the table
            // check.
            bitsPerComponent = bitsPerComponentFor(image.getPixelFormat());
            colorSpace = colorSpaceFor(image.getPixelFormat());
            if(colorSpace == ColorSpaceType.INDEXED)
            {
                // JBIG2 appears only in the bilevel table, so here the 1-bit indexed image is
                // written as DeviceGray with no palette color space.
                if(imageCompression != CompressionType.JBIG2)
                {
                    initColorSpace(image);
                }
                else
                {
                    colorSpace = ColorSpaceType.DEVICE_GRAY;
                }
            }
            else if(image.getColorProfile() != null && !PixelFormatUtilities.isGray(image.getPixelFormat()))
            {
                defaultIccProfile = new IccProfileStream(this, image.getColorProfile(), colorSpace, image.getColorDepth() / 8);
            }

            // The image must be stored before adjustCompression runs, because that method does
            // nothing while image is null.
            this.image = image;
            compression = imageCompression;
            adjustCompression();
        }

    }

    /**
     * Stream-backed constructor for non-indexed data that is already encoded. Indexed data needs
     * the palette overload instead.
     */
    public PdfImage(ImageInputStream stream, long offset, long length, int width, int height, int bitsPerComponent, ColorSpaceType colorSpaceType, CompressionType imageCompression)
    {
        super(stream, offset, (int)length);
        if(colorSpaceType == ColorSpaceType.INDEXED)
        {
            throw new PdfException(PdfImage.strings[12]);
        }
        else if(!isCombinationValid(colorSpaceType, bitsPerComponent, imageCompression))
        {
            throw new PdfException(PdfImage.strings[11]);
        }
        else
        {
            this.width = width;
            this.height = height;
            this.bitsPerComponent = bitsPerComponent;
            colorSpace = colorSpaceType;
            compression = imageCompression;
            // image is still null here, so this call leaves the requested compression unchanged.
            adjustCompression();
        }
    }

    /**
     * Stream-backed constructor for indexed data. Valid combinations are 1, 4 or 8 bits per
     * component, and any bit depth when the compression is NONE.
     */
    public PdfImage(ImageInputStream stream, long offset, long length, int width, int height, int bitsPerComponent, Palette palette, CompressionType imageCompression)
    {
        super(stream, offset, (int)length);
        // colorSpace must be set before the check, because isCombinationValid reads it.
        colorSpace = ColorSpaceType.INDEXED;
        if(!isCombinationValid(colorSpace, bitsPerComponent, imageCompression))
        {
            throw new PdfException(PdfImage.strings[17]);
        }
        else
        {
            this.width = width;
            this.height = height;
            this.bitsPerComponent = bitsPerComponent;
            compression = imageCompression;
            adjustCompression();
            setPalette(palette);
        }
    }

    /**
     * Hands the held image to the caller, who then owns and disposes it. Later calls, and
     * releaseResources, return or dispose nothing.
     */
    public AtalaImage releaseImage()
    {
        if(image == null)
        {
            return null;
        }
        else
        {
            AtalaImage atalaImage = image;
            image = null;
            return atalaImage;
        }
    }

    // Falls back to a supported compression (16 bits to Flate) when JBIG2 or JPX is unavailable; data already encoded keep theirs
    private void adjustCompression()
    {
        if(image == null)
        {
            return;
        }
        if(compression == CompressionType.JBIG2)
        {
            if(!jbig2Supported)
            {
                compression = CompressionType.CCITT_GROUP_4;
            }
        }
        else if(compression == CompressionType.JPX && !jpxDecodeSupported)
        {
            // Both substitutes appear in every table that allows JPX for an image reaching this
            // point. For example, 8-bit RGB goes from JPX to DCT, and 16-bit gray goes to Flate.
            compression = bitsPerComponent == 16 ? CompressionType.FLATE : CompressionType.DCT;
        }

    }

    /**
     * Returns bits per color component, not per pixel. For example, 24-bit BGR and 32-bit CMYK
     * both give 8 because each channel is one byte.
     */
    private static int bitsPerComponentFor(PixelFormat pixelFormat)
    {
        switch(pixelFormat)
        {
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
        throw new IllegalArgumentException(PdfImage.strings[18]);
    }

    private static ColorSpaceType colorSpaceFor(PixelFormat pixelFormat)
    {
        switch(pixelFormat)
        {
        case PIXEL_1BPP_INDEXED:
        case PIXEL_8BPP_INDEXED:
        case PIXEL_4BPP_INDEXED:
            return ColorSpaceType.INDEXED;

        case PIXEL_8BPP_GRAYSCALE:
            return ColorSpaceType.DEVICE_GRAY;

        case PIXEL_24BPP_BGR:
            return ColorSpaceType.DEVICE_RGB;

        case PIXEL_32BPP_CMYK:
            return ColorSpaceType.DEVICE_CMYK;

        // 16-bit gray shares DeviceGray with 8-bit gray, and the two differ only in
        // bitsPerComponent.
        case PIXEL_16BPP_GRAYSCALE:
            return ColorSpaceType.DEVICE_GRAY;
        }
        throw new IllegalArgumentException(PdfImage.strings[19]);
    }

    /**
     * Builds the palette color space and, when the image has a profile, gives it a three-component
     * RGB ICC stream for the palette entries.
     */
    private void initColorSpace(AtalaImage image)
    {
        paletteSpace = new PaletteColorSpace(this, image.getPalette());
        if(image.getColorProfile() != null)
        {
            paletteSpace.setIccProfile(new IccProfileStream(this, image.getColorProfile(), ColorSpaceType.DEVICE_RGB, 3));
        }
    }

    private void setPalette(Palette palette)
    {
        paletteSpace = new PaletteColorSpace(this, palette);
    }

    /**
     * For one property name from the message table, and only when a palette or default profile
     * exists, writes a name followed by a reference to the palette color space or the ICC stream
     * instead of the usual value.
     */
    protected boolean writeCustomProperty(String name, Object value, ObjectWriteOptions format, HashMap<String, PdfSerializable> written, ObjectReference stream, PdfDocumentWriter settings)
        throws IOException
    {
        if(name.equals(PdfImage.strings[0]) && (paletteSpace != null || defaultIccProfile != null))
        {
            ObjectSerializer.writeName(PdfImage.strings[1], stream, settings);
            if(paletteSpace != null)
            {
                // A palette without its own profile borrows the default profile just for this
                // write, and its original profile is put back afterwards, so the palette's state
                // is unchanged when the call returns.
                IccProfileStream sourceProfile = paletteSpace.getIccProfile();
                paletteSpace.setIccProfile(sourceProfile != null ? sourceProfile : defaultIccProfile);
                ObjectSerializer.writeReferencedObject(paletteSpace, stream, settings);
                paletteSpace.setIccProfile(sourceProfile);
            }
            else
            {
                ObjectSerializer.writeReferencedObject(defaultIccProfile, stream, settings);
            }
            return true;
        }
        // Other properties go to the base writer with flag bit 2 cleared. The cleared bit is on a
        // copy, so the caller's options are never changed.
        ObjectWriteOptions writeFormat = new ObjectWriteOptions(format);
        writeFormat.setFlags(writeFormat.getFlags() & ~2);
        try
        {
            return super.writeProperty(name, value, writeFormat, written, stream, settings);
        }
        finally
        {
            writeFormat.setFlags(writeFormat.getFlags() | 2);
        }
    }

    /**
     * Checks the writer's color settings before filters are applied. This means a rejected color
     * space throws before the filter list or decode parameters are touched.
     */
    @Override
    public void toStream(ObjectReference stream, PdfDocumentWriter settings)
    {
        // Indexed images are checked as DeviceRGB, matching the RGB base that initColorSpace gives
        // the palette profile.
        ColorSpaceType effectiveColorSpace = colorSpace != ColorSpaceType.INDEXED ? colorSpace : ColorSpaceType.DEVICE_RGB;
        if(!settings.areColorSettingsAcceptable(effectiveColorSpace))
        {
            throw new PdfException(PdfImage.strings[4] + colorSpace.nameString() + PdfImage.strings[2] + settings.getGlobalColorspace().nameString() + PdfImage.strings[3]);
        } else
        {
            applyFilters();
            super.toStream(stream, settings);
        }
    }

    private void applyFilters()
    {
        // Clearing first keeps repeated writes from stacking duplicate filters; each write
        // reflects the current compression.
        getFilter().clear();
        switch(compression)
        {
        case NONE:
            break;

        case CCITT_GROUP_4:
            addCcittFilter();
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

        default:
            throw new IllegalArgumentException(PdfImage.strings[14] + compression);
        }
    }

    private void addDctFilter()
    {
        getFilter().add(FilterName.DCT_DECODE);
    }

    private void addFlateFilter()
    {
        getFilter().add(FilterName.FLATE_DECODE);
    }

    /**
     * Rebuilds DecodeParms with one parameter dictionary that holds the image width and height
     * under keys from the message table. For an in-memory image it also sets polarity and profile.
     */
    private void addCcittFilter()
    {
        PdfObjectArray decodeParms = getOrCreateDecodeParms();
        if(decodeParms == null)
        {
            throw new NullPointerException(PdfImage.strings[7]);
        }
        DelayableObject ccittParams = new DelayableObject();
        if(ccittParams.getExtraEntries() == null)
        {
            throw new NullPointerException(PdfImage.strings[6]);
        }
        decodeParms.add(ccittParams);
        ccittParams.getExtraEntries().put("", new PdfNumber(-1));
        ccittParams.getExtraEntries().put(PdfImage.strings[9], new PdfNumber(width));
        ccittParams.getExtraEntries().put(PdfImage.strings[10], new PdfNumber(height));
        // Stream-backed images skip this block, so only the dimensions and the filter are added
        // for them.
        if(image != null)
        {
            if(image.getPixelFormat() != PixelFormat.PIXEL_1BPP_INDEXED)
            {
                throw new IllegalArgumentException(PdfImage.strings[8]);
            }
            // A missing palette defaults to black and white, which also changes the caller's
            // image.
            if(image.getPalette() == null)
            {
                image.setPalette(new Palette(PaletteType.BLACK_AND_WHITE));
            }
            // If palette entry 1 is black, a boolean flag is set in the parameters. Otherwise a
            // swapped two-entry palette is installed. For example, [white, black] keeps its
            // palette and sets the flag, while [black, white] becomes [white, black].
            Color entry1 = image.getPalette().getEntry(1);
            if(entry1.getR() == 0 && entry1.getG() == 0 && entry1.getB() == 0)
            {
                ccittParams.getExtraEntries().put(PdfImage.strings[5], true);
            } else
            {
                Palette palette = new Palette(2);
                palette.setEntry(0, image.getPalette().getEntry(1));
                palette.setEntry(1, image.getPalette().getEntry(0));
                setPalette(palette);
            }
            // A missing profile is filled with sRGB on the caller's image itself.
            if(image.getColorProfile() == null)
            {
                image.setColorProfile(ColorProfile.fromSrgb());
            }
            // setPalette may have replaced the palette color space with one lacking a profile, so
            // the RGB ICC stream is attached again here.
            if(image.getColorProfile() != null && paletteSpace != null)
            {
                paletteSpace.setIccProfile(new IccProfileStream(this, image.getColorProfile(), ColorSpaceType.DEVICE_RGB, 3));
            }
        }
        getFilter().add(FilterName.CCITT_FAX_DECODE);
    }

    /**
     * Reuses the existing array but always empties it, so the CCITT dictionary ends up as the only
     * entry.
     */
    private PdfObjectArray getOrCreateDecodeParms()
    {
        PdfObjectArray decodeParms = getDecodeParms();
        if(decodeParms == null)
        {
            decodeParms = new PdfObjectArray();
            setDecodeParms(decodeParms);
        }
        decodeParms.clear();
        return decodeParms;
    }

    /**
     * Stream-backed data is copied through the base class. Otherwise the held image is encoded
     * with the current filters, decode parameters and codec factory.
     */
    @Override
    protected void writeStream(ObjectReference stream, PdfDocumentWriter settings)
        throws IOException
    {
        if(getStream() != null)
        {
            super.writeStream(stream, settings);
            return;
        }
        ImageStreamWriter imageSource = null;
        try
        {
            imageSource = new ImageStreamWriter(image);
            long length = writeStreamContents(imageSource, stream, settings, getFilter(), getDecodeParms(), getCodecFactory(), false);
            // The Length entry is overwritten with the byte count returned by the encoder only
            // when at least one filter is present.
            if(!getFilter().isEmpty())
            {
                getLength().setIValue((int)length);
            }
        }
        finally
        {
            // The writer is closed even when encoding throws.
            if(imageSource != null)
            {
                imageSource.close();
            }
        }
    }

    protected StreamCodecFactory getCodecFactory()
    {
        return codecFactory;
    }

    /**
     * Formats with no table give null, which isCompressionAllowed treats as allowing nothing
     * except NONE.
     */
    private static CompressionType[] compressionsFor(PixelFormat pixelFormat)
    {
        switch(pixelFormat)
        {
        case PIXEL_1BPP_INDEXED:
            return bilevelCompressions;

        case PIXEL_16BPP_GRAYSCALE:
            return sixteenBitCompressions;

        case PIXEL_48BPP_BGR:
            return jpxCompressions;

        case PIXEL_24BPP_BGR:
            return rgbCompressions;

        case PIXEL_32BPP_CMYK:
            return cmykCompressions;

        case PIXEL_8BPP_GRAYSCALE:
            return grayCompressions;

        case PIXEL_8BPP_INDEXED:
            return indexed8Compressions;

        case PIXEL_4BPP_INDEXED:
            return indexed4Compressions;

        default:
            return null;
        }
    }

    private static boolean containsCompression(CompressionType collection[], CompressionType item)
    {
        for(CompressionType compression : collection)
        {
            if(compression == item)
            {
                return true;
            }
        }

        return false;
    }

    private static boolean isImageCompressionAllowed(AtalaImage image, CompressionType imageCompression)
    {
        return isCompressionAllowed(image.getPixelFormat(), imageCompression);
    }

    /**
     * NONE is accepted for every pixel format, including formats with no table.
     */
    private static boolean isCompressionAllowed(PixelFormat pixelFormat, CompressionType imageCompression)
    {
        if(imageCompression == CompressionType.NONE)
        {
            return true;
        }
        CompressionType compressions[] = compressionsFor(pixelFormat);
        if(compressions == null)
        {
            return false;
        } else
        {
            return containsCompression(compressions, imageCompression);
        }
    }

    /**
     * Maps a color space and bit depth to a matching pixel format and reuses its table. For
     * example, DeviceGray at 1 bit uses the bilevel table, so CCITT passes. DeviceRGB at 16 bits
     * allows only JPX, so Flate fails while NONE passes.
     */
    private static boolean isCombinationValid(ColorSpaceType colorSpaceType, int bitsPerComponent, CompressionType imageCompression)
    {
        if(imageCompression == CompressionType.NONE)
        {
            return true;
        }
        switch(colorSpaceType)
        {
        case DEVICE_GRAY:
            switch(bitsPerComponent)
            {
            case 1:
                return isCompressionAllowed(PixelFormat.PIXEL_1BPP_INDEXED, imageCompression);

            case 8:
                return isCompressionAllowed(PixelFormat.PIXEL_8BPP_GRAYSCALE, imageCompression);

            case 16:
                return isCompressionAllowed(PixelFormat.PIXEL_16BPP_GRAYSCALE, imageCompression);

            default:
                return false;
            }

        case INDEXED:
            switch(bitsPerComponent)
            {
            case 4:
                return isCompressionAllowed(PixelFormat.PIXEL_4BPP_INDEXED, imageCompression);

            case 8:
                return isCompressionAllowed(PixelFormat.PIXEL_8BPP_INDEXED, imageCompression);

            case 1:
                return isCompressionAllowed(PixelFormat.PIXEL_1BPP_INDEXED, imageCompression);

            default:
                return false;
            }

        case DEVICE_CMYK:
            return bitsPerComponent == 8 && isCompressionAllowed(PixelFormat.PIXEL_32BPP_CMYK, imageCompression);

        case DEVICE_RGB:
            if(bitsPerComponent == 8)
            {
                return isCompressionAllowed(PixelFormat.PIXEL_24BPP_BGR, imageCompression);
            }
            return bitsPerComponent == 16 && isCompressionAllowed(PixelFormat.PIXEL_48BPP_BGR, imageCompression);

        default:
            return false;
        }
    }

    public static CompressionType getBestCompression(AtalaImage image)
    {
        return getBestCompression(image.getPixelFormat());
    }

    /**
     * Picks a default compression per pixel format, depending on the capability flags for 1-bit
     * and 24-bit images. Lossy DCT is chosen for CMYK and 8-bit gray, and any format without a
     * case throws NotSupportedException.
     */
    public static CompressionType getBestCompression(PixelFormat pixelFormat)
    {
        switch(pixelFormat)
        {
        case PIXEL_1BPP_INDEXED:
            if(jbig2Supported)
            {
                return CompressionType.JBIG2;
            } else
            {
                return CompressionType.CCITT_GROUP_4;
            }

        case PIXEL_24BPP_BGR:
            if(jpxDecodeSupported)
            {
                return CompressionType.JPX;
            } else
            {
                return CompressionType.FLATE;
            }

        case PIXEL_32BPP_CMYK:
        case PIXEL_8BPP_GRAYSCALE:
            return CompressionType.DCT;

        case PIXEL_16BPP_GRAYSCALE:
        case PIXEL_8BPP_INDEXED:
        case PIXEL_4BPP_INDEXED:
            return CompressionType.FLATE;

        default:
            throw new NotSupportedException(PdfImage.strings[13]);
        }
    }

    /**
     * Disposes the held image, if any, after detaching it through releaseImage.
     */
    protected void releaseResources()
    {
        AtalaImage img = releaseImage();
        if(img != null)
        {
            img.dispose();
        }
    }

    public final boolean getUseLossyJb2Compression()
    {
        return useLossyJb2Compression;
    }

    public final void setUseLossyJb2Compression(boolean useLossyJb2Compression)
    {
        this.useLossyJb2Compression = useLossyJb2Compression;
    }

    @PdfProperty(flags=8)
    public final PdfElementType getType()
    {
        return PdfElementType.X_OBJECT;
    }

    @PdfProperty(flags=8)
    public final PdfSubtype getSubtype()
    {
        return PdfSubtype.IMAGE;
    }

    @PdfProperty
    public final int getWidth()
    {
        return width;
    }

    public final void setWidth(int width)
    {
        this.width = width;
    }

    @PdfProperty
    public final int getHeight()
    {
        return height;
    }

    public final void setHeight(int height)
    {
        this.height = height;
    }

    /**
     * For indexed images with a palette, or images with a default profile, writeCustomProperty
     * writes a reference in place of this plain value.
     */
    @PdfProperty(flags=30)
    public final ColorSpaceType getColorSpace()
    {
        return colorSpace;
    }

    @PdfProperty
    public final int getBitsPerComponent()
    {
        return bitsPerComponent;
    }

    public final void setBitsPerComponent(int bitsPerComponent)
    {
        this.bitsPerComponent = bitsPerComponent;
    }

    @PdfProperty(flags=28)
    public final RenderingIntent getIntent()
    {
        return intent;
    }

    @PdfProperty(flags=4)
    public final boolean getImageMask()
    {
        return imageMask;
    }

    /**
     * Returns false, the same as the imageMask field's initial value.
     */
    public static boolean defaultImageMask()
    {
        return false;
    }

    @PdfProperty(flags=5)
    public final PdfStream getMask()
    {
        return mask;
    }

    @PdfRestricted
    @PdfProperty(flags=4)
    public final boolean getInterpolate()
    {
        return interpolate;
    }

    public final void setInterpolate(boolean interpolate)
    {
        this.interpolate = interpolate;
    }

    /**
     * Returns a single allowed value, false, for the interpolate property.
     */
    public static Object[] restrictedInterpolate()
    {
        return new Object[] {false};
    }

    /**
     * Returns false, the same as the interpolate field's initial value.
     */
    public static boolean defaultInterpolate()
    {
        return false;
    }

    @PdfRestricted(flags=2)
    @PdfProperty(flags=4, version=1.3)
    public final PdfObjectArray getAlternates()
    {
        return alternates;
    }

    @PdfProperty(flags=5, version=1.4)
    public final PdfImage getSMask()
    {
        return sMask;
    }

    public final void setSMask(PdfImage sMask)
    {
        this.sMask = sMask;
    }

    @PdfProperty(flags=4, version=1.5)
    public final int getSMaskInData()
    {
        return sMaskInData;
    }

    public final void setSMaskInData(int sMaskInData)
    {
        this.sMaskInData = sMaskInData;
    }

    /**
     * Returns 0, the same as the sMaskInData field's initial value.
     */
    public static int defaultSMaskInData()
    {
        return 0;
    }

    @PdfProperty(flags=4, version=1.3)
    public final int getStructParent()
    {
        return structParent;
    }

    public final void setStructParent(int structParent)
    {
        this.structParent = structParent;
    }

    /**
     * Returns 0, the same as the structParent field's initial value.
     */
    public static int defaultStructParent()
    {
        return 0;
    }

    @PdfProperty(flags=5, version=1.3)
    public final String getID()
    {
        return id;
    }

    public final void setID(String id)
    {
        this.id = id;
    }

    @PdfRestricted(flags=2)
    @PdfProperty(flags=4, version=1.2)
    public final DelayableObject getOPI()
    {
        return opi;
    }

    @PdfProperty(flags=4, version=1.4)
    public final DelayableObject getMetadata()
    {
        return metadata;
    }

    @PdfProperty(flags=4, version=1.5)
    public final DelayableObject getOC()
    {
        return oc;
    }

    public final int getJpegQuality()
    {
        return jpegQuality;
    }

    public final void setJpegQuality(int jpegQuality)
    {
        this.jpegQuality = jpegQuality;
    }

    public final double getJpeg2000CompressionFactor()
    {
        return jpeg2000CompressionFactor;
    }

    public final void setJpeg2000CompressionFactor(double jpeg2000CompressionFactor)
    {
        this.jpeg2000CompressionFactor = jpeg2000CompressionFactor;
    }

    /**
     * Package-level static accessors that read the fields directly without going through the final
     * getters.
     */
    static int widthOf(PdfImage pdfImage)
    {
        return pdfImage.width;
    }

    static int heightOf(PdfImage pdfImage)
    {
        return pdfImage.height;
    }

    static IccProfileStream iccProfileOf(PdfImage pdfImage)
    {
        return pdfImage.defaultIccProfile;
    }

    static ColorSpaceType colorSpaceOf(PdfImage pdfImage)
    {
        return pdfImage.colorSpace;
    }

    /**
     * Delegates with getBestCompression for the image's pixel format, so formats that have no best
     * choice throw NotSupportedException before the constructor's own checks run.
     */
    public PdfImage(AtalaImage image, PdfCompressionType compressionType)
    {
        this(image, getBestCompression(image));
    }

    public AtalaImage getImage()
    {
        return image;
    }

    public CompressionType getCompression()
    {
        return compression;
    }

    /**
     * Message and property-name strings filled by the static initializer below and indexed by
     * position throughout the class.
     */
    private static final String strings[];

    // Message strings, XOR-decoded with a repeating five-value key
    static
    {
        String encoded[] = {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        String as[] = new String[encoded.length];
        for(int i = 0; i < encoded.length; i++)
        {
            char ac[] = encoded[i].toCharArray();
            for(int l = 0; l < ac.length; l++)
            {
                int key;
                switch(l % 5)
                {
                case 0:
                    key = 74;
                    break;

                case 1:
                    key = 90;
                    break;

                case 2:
                    key = 93;
                    break;

                case 3:
                    key = 110;
                    break;

                default:
                    key = 19;
                    break;
                }
                ac[l] = (char)(ac[l] ^ key);
            }
            as[i] = (new String(ac)).intern();
        }
        strings = as;
    }

}
