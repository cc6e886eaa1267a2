package com.ixleza.imaging.internals;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.imageprocessing.filters.IntegerMatrix;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.AtalaInternal;

/**
 * Binary morphology helpers for 1-bit images.
 * 
 */
@AtalaInternal
public class Morphology {

    public static void morphoTopLevel(int height, int width, PixelRegion src,
                               PixelAccessor dest,
                               MorphoHelpers.Morphor morphor,
                               MorphoHelpers.MatrixRec rec,
                               ProgressEventHandler progressHandler,
                               Object progressClientData) {
        for (int y = 0; y < height; y++) {
            byte[] destData = dest.acquireNextScanline();
            for (int x = 0; x < width; x++) {
                BitRows.setBitInRow(destData, x, morphor.morph(x, y, rec, src));
            }
        }
    }

    public static boolean nonZeroMaskCenter(MorphoHelpers.MatrixRec rec) {
        return rec.matrix.getItem(rec.nx2, rec.ny2) != 0;
    }

    /**
     * Erode the image according to the matrix mask in rec.
     * 
     * @param rec
     *            a MorphoHelpers.MatrixRec that describes the erode mask
     * @param src
     *            the source PixelRegion for erosion
     * @param dest
     *            a PixelAccessor where to put the eroded pixels
     * @param width
     *            the width of the resulting image
     * @param height
     *            the height of the resulting image
     */
    public static void erode(MorphoHelpers.MatrixRec rec, PixelRegion src,
                             PixelAccessor dest, int width,
                             int height,
                             ProgressEventHandler progressHandler,
                             Object progressClientData) {
        boolean centerNonZero = rec.matrix.getItem(rec.ny2, rec.nx2) != 0;
        MorphoHelpers.MorphoErodeMorphor erodeMorphor = new MorphoHelpers.MorphoErodeMorphor(new Morphology(),
                centerNonZero, width - 1, height - 1);
        morphoTopLevel(height, width, src, dest, erodeMorphor, rec, progressHandler, progressClientData);
    }

    /**
     * Writes the inverted 1-bit pixels of the source PixelRegion into dest.
     * 
     */
    public static void copyInverted(PixelRegion src, PixelAccessor dest, int width,
                                    int height) {
        for (int y = 0; y < height; y++) {
            byte[] destRow = dest.acquireNextScanline();
            for (int x = 0; x < width; x++) {
                BitRows.setBitInRow(destRow, x, src.getPixel1Bit(x, y) == 0);
            }
        }
    }

    /**
     * Writes the bytewise AND of the rows of the two source PixelAccessors into
     * dest.
     * 
     */
    public static void andRows(PixelAccessor src1, PixelAccessor src2,
                               PixelAccessor dest, int height) {
        byte[] buf1 = new byte[src1.getRowStride()];
        byte[] buf2 = new byte[src2.getRowStride()];
        int count = src1.getRowStride();
        for (int y = 0; y < height; y++) {
            byte[] rowData = dest.acquireNextScanline();
            src1.getReadOnlyScanline(y, buf1);
            src2.getReadOnlyScanline(y, buf2);
            for (int x = 0; x < count; x++) {
                rowData[x] = (byte)(buf1[x] & buf2[x]);
            }
        }
        dest.releaseScanline();
    }

    public static void intersectInverted(PixelRegion img1, PixelRegion img2, PixelAccessor dest,
                                         int width, int height) {
        for (int y = 0; y < height; y++) {
            byte[] destRow = dest.acquireNextScanline();
            for (int x = 0; x < width; x++) {
                BitRows.setBitInRow(destRow, x, (img1.getPixel1Bit(x, y) & ~img2.getPixel1Bit(x, y)) != 0);
            }
        }
        dest.releaseScanline();
    }

    /**
     * Clears in dest, in place, every bit that is set in src2.
     * 
     */
    public static void intersectInvertedRows(PixelAccessor dest,
                                      PixelAccessor src2, int height) {
        byte[] src2Row = new byte[src2.getRowStride()];

        for (int y = 0; y < height; y++) {
            byte[] rowData = dest.acquireScanline(y);
            src2.getReadOnlyScanline(y, src2Row);
            for (int x = 0; x < dest.getRowStride(); x++) {
                rowData[x] &= ~src2Row[x];
            }
        }
    }

    /**
     * Does a Hit or Miss operation according to the two masks and performs this on
     * the source image and then it saves the result into the dest PixelAccessor.
     * 
     * 
     * @param rec1
     *            the first MorphoHelpers.MatrixRec to ERODE against
     * @param rec2
     *            the second MorphoHelpers.MatrixRec to ERODE against
     * @param src
     *            the source PixelRegion
     * @param dest
     *            the PixelAccessor with the result of the HIT or MISS
     * @param width
     *            the width of the PixelAccessor
     * @param height
     *            the height of the PixelAccessor
     */
    public static void hitOrMiss(MorphoHelpers.MatrixRec rec1, MorphoHelpers.MatrixRec rec2,
                                 PixelRegion src, PixelAccessor dest,
                                 int width, int height,
                                 ProgressEventHandler progressHandler,
                                 Object progressClientData) {
        if (ProgressUtil.makeProgress(progressHandler, progressClientData, 0, 3)) {
            return;
        }
        AtalaImage imgErode1 = null;
        PixelAccessor pxaErode1 = null;
        AtalaImage imgInv = null;
        PixelAccessor pxaInv = null;
        AtalaImage imgErode2 = null;
        PixelAccessor pxaErode2 = null;
        try {
            /* do the first erode */
            imgErode1 = new AtalaImage(width, height, PixelFormat.PIXEL_1BPP_INDEXED);
            pxaErode1 = imgErode1.getPixelMemory().acquirePixelAccessor();
            erode(rec1, src, pxaErode1, width, height, null, null);

            if (ProgressUtil.makeProgress(progressHandler, progressClientData, 1, 3)) {
                return;
            }
            // make the inverted image
            imgInv = new AtalaImage(width, height, PixelFormat.PIXEL_1BPP_INDEXED);
            // create the inverted of the image
            pxaInv = imgInv.getPixelMemory().acquirePixelAccessor();
            copyInverted(src, pxaInv, width, height);
            imgErode2 = new AtalaImage(width, height, PixelFormat.PIXEL_1BPP_INDEXED);
            pxaErode2 = imgErode2.getPixelMemory().acquirePixelAccessor();

            if (ProgressUtil.makeProgress(progressHandler, progressClientData, 2, 3)) {
                return;
            }
            PixelRegion invertedRegion = new PixelRegion(pxaInv, 0, 0, 1, 1, rec2.ny + 1);
            erode(rec2, invertedRegion, pxaErode2, width, height, null, null);
            andRows(pxaErode1, pxaErode2, dest, height);
            if (ProgressUtil.makeProgress(progressHandler, progressClientData, 3, 3)) {
                return;
            }
        } finally {
            if (null != imgErode1)
                imgErode1.dispose();
            if (null != pxaErode1)
                pxaErode1.dispose();
            if (null != imgInv)
                imgInv.dispose();
            if (null != pxaInv)
                pxaInv.dispose();
            if (null != imgErode2)
                imgErode2.dispose();
            if (null != pxaErode2)
                pxaErode2.dispose();
        }
    }

    /**
     * Performs a simple check on the mask matrix for simpleness
     * 
     * @param mask
     *            the IntegerMatrix to Test
     * @param op
     *            the name of the operation which is Mask.
     * @return the IntegerMatrix if valid
     * @throws IllegalArgumentException
     *             if the IntegerMatrix is null, isn't odd , or not square
     */
    public static IntegerMatrix checkMask(IntegerMatrix mask,
                                                    String op)
            throws IllegalArgumentException {
        if (mask == null)
            throw new IllegalArgumentException(op + strings[0]);
        if (mask.getColumns() != mask.getRows())
            throw new IllegalArgumentException(strings[4]
                    + op + strings[1]);
        if ((mask.getColumns() & 1) == 0)
            throw new IllegalArgumentException(strings[3]
                    + op + strings[2]);
        return mask;
    }

    /**
     * Performs a simple check on the mask matrix array for simpleness
     * 
     * @param masks
     *            the IntegerMatrix array to Test
     * @param op
     *            the name of the operation which is Mask.
     * @return the IntegerMatrix array if valid
     * @throws IllegalArgumentException
     *             if the array is null or empty, or its first matrix is not square
     */
    public static IntegerMatrix[] checkMaskArray(IntegerMatrix[] masks,
                                                           String op)
            throws IllegalArgumentException {
        if (null == masks) {
            throw new IllegalArgumentException(op + strings[6]);
        }
        if (masks.length == 0) {
            throw new IllegalArgumentException(strings[7]);
        }
        if (masks[0].getColumns() != masks[0].getRows()) {
            throw new IllegalArgumentException(strings[5]);
        }
        return masks;
    }

    // Reverses the XOR masking of the message constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
}
