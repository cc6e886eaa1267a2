/*
 * Stores each page's crop box, media box and rotation in one seven-value array keyed by page
 * number. The values are returned either raw or multiplied by the current scaling, and a page
 * never set reads as 0 for every value. Separately, it keeps transformation matrices by id,
 * returns the identity when none is stored, and turns them into AffineTransform objects.
 */
package org.jpedal.objects;

import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.Map;

/**
 * Sizes of the pages of the open file: crop box (x, y, width, height), media box and rotation
 * of each page (numbered from 1), and the same values at the current scaling.
 */
public class GraphicsStateParams {

    private final Map<Integer, float[]> pages = new HashMap<>();

    private final Map<Integer, float[][]> ctms = new HashMap<>();

    private float scaling = 1;

    private int currentPage = 1;

    /**
     * store the boxes of a page: crop box x, y, width, height, media box width, height, and rotation
     */
    public void setPageValues(final int page, final float cropX, final float cropY, final float cropW, final float cropH,
                              final float mediaW, final float mediaH, final int rotation) {
        // Slots 0 to 3 hold the crop box x, y, width and height, slots 4 and 5 the media box width
        // and height, and slot 6 the rotation. Rotation is stored as a float and cast back to int
        // when read.
        pages.put(page, new float[]{cropX, cropY, cropW, cropH, mediaW, mediaH, rotation});
    }

    public void setScaling(final float scaling) {
        this.scaling = scaling;
    }

    public void setCurrentPage(final int page) {
        currentPage = page;
    }

    private float value(final int page, final int index) {
        final float[] values = pages.get(page);
        return values == null ? 0 : values[index];
    }

    public int getX(final int page) {
        return (int) value(page, 0);
    }

    public int getY(final int page) {
        return (int) value(page, 1);
    }

    public int getWidth(final int page) {
        return (int) value(page, 2);
    }

    public int getHeight(final int page) {
        return (int) value(page, 3);
    }

    public int getScaledX(final int page) {
        return (int) (value(page, 0) * scaling);
    }

    public int getScaledY(final int page) {
        return (int) (value(page, 1) * scaling);
    }

    /**
     * Scaling is applied before the cast, so a width of 595 at scaling 1.5 gives 892.5 and then
     * 892.
     */
    public int getScaledWidth(final int page) {
        return (int) (value(page, 2) * scaling);
    }

    public int getScaledHeight(final int page) {
        return (int) (value(page, 3) * scaling);
    }

    public int getRotation(final int page) {
        return (int) value(page, 6);
    }

    /**
     * rotation of the current page
     */
    public int getPageRotation() {
        return getRotation(currentPage);
    }

    /**
     * Reads the same slot as the crop box width, so page size and crop box size are always equal
     * here.
     */
    public float getPageWidth(final int page) {
        return value(page, 2);
    }

    public float getPageHeight(final int page) {
        return value(page, 3);
    }

    public float getCropBoxWidth(final int page) {
        return value(page, 2);
    }

    public float getCropBoxHeight(final int page) {
        return value(page, 3);
    }

    public float getMediaBoxWidth(final int page) {
        return value(page, 4);
    }

    public float getMediaBoxHeight(final int page) {
        return value(page, 5);
    }

    /**
     * transformation matrix stored for an id (identity until one is set)
     */
    public float[][] getCTM(final int id) {
        final float[][] ctm = ctms.get(id);
        // The identity is a fresh array on each call, so changing it does not touch stored
        // matrices. A stored matrix is returned itself, so changes made to it are kept.
        return ctm != null ? ctm : new float[][]{{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
    }

    public void setCTM(final int id, final float[][] ctm) {
        ctms.put(id, ctm);
    }

    public AffineTransform getAffineTransform(final int id) {
        final float[][] ctm = getCTM(id);
        // Translation sits in the third row: ctm[0][0] and ctm[1][1] scale, ctm[0][1] is the y
        // shear, ctm[1][0] the x shear, and ctm[2][0] and ctm[2][1] the x and y translation.
        return new AffineTransform(ctm[0][0], ctm[0][1], ctm[1][0], ctm[1][1], ctm[2][0], ctm[2][1]);
    }
}
