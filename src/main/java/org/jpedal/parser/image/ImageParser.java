/*
 * Base for image decoders. Subclasses implement decode and use createImage to turn an image
 * object's bytes into a BufferedImage, then keep the result with saveImage, storeImage or an
 * ImageStore. DCT-filtered data is read by ImageIO. Other data goes through ImageDecoder with a
 * colour space from ColorSpaceFactory, which gets the same map of colour spaces on every call made
 * by this parser. The nested classes carry the settings, the page being decoded and the images
 * collected.
 */
package org.jpedal.parser.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.jpedal.color.ColorSpace;
import org.jpedal.color.ColorSpaceFactory;
import org.jpedal.color.DeviceGrayColorSpace;
import org.jpedal.exception.PdfException;
import org.jpedal.external.FormObjectList;
import org.jpedal.external.StreamDecoder;
import org.jpedal.io.ErrorLog;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.objects.PageData;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.objects.raw.NameIterator;
import org.jpedal.parser.ParserState;
import org.jpedal.parser.image.data.ImageData;

/**
 * base of the image decoders: reads an image object's samples with its colour space and keeps the images made
 */
public abstract class ImageParser {

    /** settings of image handling */
    public static class Settings {
        public boolean cacheImages, useSuffix;
    }

    /** state of the page decode */
    public static class DecodeState {
        public boolean success = true, printing;
        public int pageNumber;
        /**
         * Empty by default; callers read it through getKeyPrefix.
         */
        public String keyPrefix = "";

        public String getKeyPrefix() {
            return keyPrefix;
        }

        public boolean isPrinting() {
            return printing;
        }

        public int getPageNumber() {
            return pageNumber;
        }
    }

    /** images added, positions recorded and cache references of the page */
    public static class ImageStore {
        public boolean thumbnailMode;
        public final List<BufferedImage> images = new ArrayList<>();
        public final Map<String, float[]> recorded = new HashMap<>();
        public final Map<String, Integer> cached = new HashMap<>();

        public boolean isThumbnailMode() {
            return thumbnailMode;
        }

        /**
         * Only the image is kept and the other arguments are ignored. The result is the image's
         * index in images, 0 for the first.
         */
        public int addImage(final int page, final BufferedImage image, final GraphicsState transform, final boolean alreadyCached, final String name, final int previousUse) {
            images.add(image);
            return images.size() - 1;
        }

        public void recordImage(final String key, final int page, final float x, final float y, final int width, final int height) {
            // Page and size are stored as floats next to the position. A key used again replaces
            // the earlier record.
            recorded.put(key, new float[]{page, x, y, width, height});
        }

        public void cacheImage(final String key, final int ref) {
            // A key used again replaces the earlier reference.
            cached.put(key, ref);
        }
    }

    protected int imageIndex;
    protected String namePrefix = "";
    protected Settings settings = new Settings();
    protected GraphicsState transform = new GraphicsState();
    protected DecodeState decodeState = new DecodeState();
    protected ErrorLog errorLog;
    protected String suffix;
    /**
     * All three start as the same ImageStore, so images, records and cache references all land
     * together unless one of the fields is reassigned.
     */
    protected ImageStore imageWriter = new ImageStore(), imageRecorder = imageWriter, imageCache = imageWriter;
    protected boolean isInline, isMask, isStencil, isTransparent, keepSinglePixel, isCached;
    protected ObjectStore imageReader;
    protected String cacheKey;

    protected final StreamDecoder streamDecoder;
    protected final ParserState parserState = new ParserState();
    protected final Map<String, BufferedImage> storedImages = new HashMap<>();
    protected final File imageDir;
    private final Map usedColorSpaces = new HashMap();

    public ImageParser(final int pageNum, final ObjectStore objectStoreRef, final StreamDecoder customColorHandler,
                       final FormObjectList formList, final ErrorLog errorLog, final PageData pageData,
                       final int streamType, final GraphicsStateParams gs, final String multiPageName, final String fileName) {
        decodeState.pageNumber = pageNum;
        imageReader = objectStoreRef;
        streamDecoder = customColorHandler;
        this.errorLog = errorLog;
        // Images go under the system temp folder. The subfolder is "images" when no file name is
        // given, else the file's last path part plus "_images", so "/docs/a.pdf" gives
        // "a.pdf_images".
        imageDir = new File(System.getProperty("java.io.tmpdir"), fileName == null ? "images" : new File(fileName).getName() + "_images");
    }

    public abstract int decode(String name, int streamType, PdfObject imageObj) throws PdfException;

    /**
     * image of the object's samples (Width, Height, BitsPerComponent, ColorSpace, Decode); DCT data read by ImageIO
     */
    protected BufferedImage createImage(final PdfObject XObject, final String name, final byte[] data, final boolean arrayInverted, final String imageName) {
        // Only whether "DCTDecode" appears anywhere in the filter list is checked, not its
        // position.
        final NameIterator filters = XObject.getMixedArray(1011108731);
        if (filters != null && filters.names.contains("DCTDecode")) {
            try {
                // ImageIO returns null when no reader handles the data, and a read error also
                // gives null.
                return ImageIO.read(new ByteArrayInputStream(data));
            } catch (final IOException e) {
                return null;
            }
        }
        final Object bits = XObject.get("BitsPerComponent");
        // Only a Boolean TRUE counts as an image mask.
        final boolean imageMask = Boolean.TRUE.equals(XObject.get("ImageMask"));
        final PdfObject csObject = XObject.getDictionary(PdfObject.COLORSPACE);
        // Masks and objects without a colour space are read as DeviceGray.
        final ColorSpace cs = csObject == null || imageMask ? new DeviceGrayColorSpace() : ColorSpaceFactory.getColorSpaceInstance(imageReader, csObject, usedColorSpaces);
        // Bits per component is 1 for a mask, otherwise the BitsPerComponent number, or 8 when
        // that is not a number. The component count comes from the colour space, e.g. 8 and 1 for
        // gray. The opaque flag passed is the inverse of isTransparent.
        return org.jpedal.parser.image.utils.ImageDecoder.decodeImage(name, XObject.getInt(959926393), XObject.getInt(959726687), !isTransparent, cs, data,
                XObject.getFloatArray("Decode"), new ImageData(imageMask ? 1 : bits instanceof Number ? ((Number) bits).intValue() : 8, cs.getComponentCount()),
                XObject, streamDecoder, parserState);
    }

    /** write the image as a PNG file into the image folder */
    protected void saveImage(final BufferedImage image, final String name) throws IOException {
        // mkdirs creates the folder on first use, and a file with the same name is overwritten.
        imageDir.mkdirs();
        ImageIO.write(image, "png", new File(imageDir, name + ".png"));
    }

    /** keep the image in memory under its name */
    protected void storeImage(final BufferedImage image, final String name) {
        // An image stored under an existing name replaces the earlier one.
        storedImages.put(name, image);
    }
}
