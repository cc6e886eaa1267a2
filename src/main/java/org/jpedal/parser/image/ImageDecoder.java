/*
 * Decodes one image object per call and hands the result to the image writer, saveImage or
 * storeImage. decode optionally builds a position and scale cache key, then calls decodeImage
 * inside handlers that turn any Exception or Error into a failed decodeState and an error log
 * entry. decodeImage reads the stream, converts it with createImage, drops single-pixel results,
 * and picks the destination from the printing, cached, stencil and thumbnail flags. Fields such as
 * transform, imageIndex, the is* flags, settings and decodeState are read from ImageParser state.
 */
package org.jpedal.parser.image;

import java.awt.image.BufferedImage;

import org.jpedal.exception.PdfException;
import org.jpedal.external.FormObjectList;
import org.jpedal.external.StreamDecoder;
import org.jpedal.io.ErrorLog;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.objects.PageData;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.utils.Log;

/**
 * Decodes image objects and passes the resulting image to the image writer.
 */
public class ImageDecoder extends ImageParser {
    private static final String[] strings;
    static {
        //decode the XOR-masked string constants
        String[] decoded = new String[9];
        int decodedIndex = 0;
        String text = "";
        int key = -1;
        decode:
        while (true) {
            int key2 = key;
            char[] chars = text.toCharArray();
            int i = 0;
            if (chars.length > 0) do {
                chars[i] ^= (i % 5 == 0 ? 'D' : (i % 5 == 1 ? 'm' : (i % 5 == 2 ? '/' : (i % 5 == 3 ? '\u007f' : '`'))));
            } while (++i < chars.length);
            String plain = new String(chars).intern();
            switch (key2) {
                case 0: decoded[decodedIndex] = plain; decodedIndex = 2; text = ""; key = 1; continue;
                case 1: decoded[decodedIndex] = plain; decodedIndex = 3; text = ""; key = 2; continue;
                case 2: decoded[decodedIndex] = plain; decodedIndex = 4; text = ""; key = 3; continue;
                case 3: decoded[decodedIndex] = plain; decodedIndex = 5; text = ""; key = 4; continue;
                case 4: decoded[decodedIndex] = plain; decodedIndex = 6; text = ""; key = 5; continue;
                case 5: decoded[decodedIndex] = plain; decodedIndex = 7; text = ""; key = 6; continue;
                case 6: decoded[decodedIndex] = plain; decodedIndex = 8; text = ""; key = 7; continue;
                case 7: decoded[decodedIndex] = plain; break decode;
            }
            decoded[decodedIndex] = plain;
            decodedIndex = 1;
            text = "";
            key = 0;
        }
        strings = decoded;
    }

    public ImageDecoder(int pageNum, ObjectStore objectStoreRef, StreamDecoder customColorHandler,
                        FormObjectList formList, ErrorLog errorLog, PageData pageData,
                        int streamType, GraphicsStateParams gs, String multiPageName, String fileName) {
        super(pageNum, objectStoreRef, customColorHandler, formList, errorLog, pageData, streamType, gs, multiPageName, fileName);
    }

    /**
     * decode a given image
     */
    @Override
    public int decode(String name, int streamType, PdfObject imageObj) throws PdfException {

        // When imageIndex is positive, the name gets the prefix and index so repeated names stay
        // distinct; prefix p, index 3 and name Im1 give p_3_Im1.
        if (imageIndex > 0)
            name = namePrefix + '_' + imageIndex + '_' + name;

        String cacheRef = null;

        //cache same images at same size and rotation
        if (settings.cacheImages) {
            // The key joins the translation and the four scale and shear terms, each truncated to
            // int; matrix[2][0]=100.7, [2][1]=200.2, [0][0]=50, [1][1]=60 and zero shear give
            // 100200-50-60-0-0, and images with equal keys can share one writer entry.
            cacheRef = (int) (transform.matrix[2][0]) + "" + (int) (transform.matrix[2][1]) + '-' + (int) (transform.matrix[0][0]) + '-' + (int) (transform.matrix[1][1]) + '-' + (int) (transform.matrix[0][1]) + '-' + (int) (transform.matrix[1][0]);

        }

        try {
            decodeImage(name, name, cacheRef, imageObj);

        } catch (Error e) {
            if (Log.isEnabled()) {
                Log.write(strings[3] + e.getMessage());
            }
            decodeState.success = false;
            errorLog.addError(strings[4] + e + strings[1]);
        } catch (Exception e) {
            if (Log.isEnabled()) {
                Log.write(strings[2] + e);
            }
            decodeState.success = false;
            errorLog.addError(strings[0] + e + strings[5]);
        }
        return streamType;
    }

    /**
     * decode using specific key and a common image name
     */
    private void decodeImage(String finalImageName, String name, String cacheRef,
                             PdfObject XObject) throws PdfException {

        if (settings.useSuffix) {
            name += strings[7];

            if (suffix == null)
                suffix = "";
        }

        boolean loadThumbnail = imageWriter.isThumbnailMode();

        //only inline, mask, stencil or transparent images are decoded here
        if (!isInline && !isMask && !isStencil && !isTransparent)
            return;

        //get the object data
        byte[] data = imageReader.readStream(XObject, true, true, false, false, false, XObject.getCacheName(imageReader.getObjectReader()));

        // An unreadable stream marks the decode as failed and ends the method without creating an
        // image.
        if (data == null) {
            decodeState.success = false;
            return;
        }

        BufferedImage image;

        // cacheKey is set before createImage and is the key under which mask and transparent
        // images are later recorded with their position and size.
        cacheKey = decodeState.getKeyPrefix() + '-' + finalImageName;

        //decode image
        image = createImage(XObject, finalImageName, data, false,
                name);

        //ignore if single pixel
        if (image != null && image.getWidth() == 1 && image.getHeight() == 1) {
            // A 1x1 image is flushed and discarded unless keepSinglePixel is set, which ends the
            // method with no output.
            if (!keepSinglePixel) {
                image.flush();
                image = null;
            }
        }

        if (image == null)
            return;

        // Printing or cached mode sends the image straight to the writer with its transform;
        // otherwise non-stencil images are saved and stencils stored, and in thumbnail mode the
        // image always goes to storeImage.
        if (!loadThumbnail && (decodeState.isPrinting() || isCached)) {

            transform.x = transform.matrix[2][0];
            transform.y = transform.matrix[2][1];

            if (isMask || isTransparent) {

                // A rotated image has zero on the diagonal, so the shear term supplies the size;
                // [0][0]=0 and [0][1]=-80 give a width of 80.
                int width = (int) Math.abs(transform.matrix[0][0]);

                if (width == 0)
                    width = (int) Math.abs(transform.matrix[0][1]);

                int height = (int) Math.abs(transform.matrix[1][1]);

                if (height == 0)
                    height = (int) Math.abs(transform.matrix[1][0]);

                imageRecorder.recordImage(cacheKey, decodeState.getPageNumber(), transform.x,
                        transform.y, width, height);
            }

            if (decodeState.isPrinting()) {
                imageWriter.addImage(decodeState.getPageNumber(), image, transform, false,
                        finalImageName, -1);
            } else {
                // Outside printing the reference returned by the writer is kept under cacheRef,
                // but only when image caching is on and a key was built.
                int ref = imageWriter.addImage(decodeState.getPageNumber(), image, transform, false,
                        finalImageName, -1);

                if (settings.cacheImages && cacheRef != null)
                    imageCache.cacheImage(cacheRef, ref);
            }
        } else if (!isStencil && !loadThumbnail) {

            try {
                saveImage(image, finalImageName);
            } catch (Exception e) {
                if (Log.isEnabled()) {
                    Log.write(strings[6]
                            + e + strings[8]);
                }
            }
        } else
            storeImage(image, finalImageName);

        // Reached after each of the three hand-offs, so the image is flushed once it has been
        // passed on.
        image.flush();
    }
}
