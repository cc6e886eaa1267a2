/*
 * Supplies the per-pixel step of binary morphology. A MatrixRec carries a mask with its size and
 * centre offset, and a Morphor decides one output pixel by reading 1-bit source pixels from a
 * PixelRegion under that mask. The erosion rule returns false on the first source pixel that is
 * clear under a non-zero mask entry, and true if none is found.
 */
package com.ixleza.imaging.internals;

import com.ixleza.imaging.imageprocessing.filters.IntegerMatrix;
import com.ixleza.products.AtalaInternal;

/**
 * The mask record and the per-pixel rules of the binary morphology in {@link Morphology}.
 */
@AtalaInternal
public class MorphoHelpers {

    /**
     * A mask with its size (nx columns, ny rows) and its centre (nx2, ny2).
     */
    public static class MatrixRec {
        public final IntegerMatrix matrix;
        public final int nx;
        public final int ny;
        /**
         * The centre is subtracted from the mask indices, so with nx 3 and nx2 1, column 0 reads
         * the pixel to the left of x.
         */
        public final int nx2;
        public final int ny2;

        public MatrixRec(IntegerMatrix matrix, int nx, int ny, int nx2, int ny2) {
            this.matrix = matrix;
            this.nx = nx;
            this.ny = ny;
            this.nx2 = nx2;
            this.ny2 = ny2;
        }
    }

    /**
     * Computes one pixel of a morphology result.
     */
    public interface Morphor {
        boolean morph(int x, int y, MatrixRec rec, PixelRegion src);
    }

    /**
     * Erosion: the pixel is set when every source pixel under a non-zero mask entry is set. Mask
     * entries that fall outside 0..maxX, 0..maxY are left out.
     */
    public static class MorphoErodeMorphor implements Morphor {
        private final Morphology morphology;
        private final boolean centerNonZero;
        private final int maxX;
        private final int maxY;

        public MorphoErodeMorphor(Morphology morphology, boolean centerNonZero, int maxX, int maxY) {
            this.morphology = morphology;
            this.centerNonZero = centerNonZero;
            this.maxX = maxX;
            this.maxY = maxY;
        }

        @Override
        public boolean morph(int x, int y, MatrixRec rec, PixelRegion src) {
            // With centerNonZero, a clear source pixel at x, y ends the test before any mask entry
            // is read.
            if (centerNonZero && src.getPixel1Bit(x, y) == 0)
                return false;
            for (int j = 0; j < rec.ny; j++) {
                // Rows and columns outside 0..maxY and 0..maxX are skipped rather than read, so at
                // the image border only the mask entries inside the image count.
                int sy = y + j - rec.ny2;
                if (sy < 0 || sy > maxY)
                    continue;
                for (int i = 0; i < rec.nx; i++) {
                    int sx = x + i - rec.nx2;
                    if (sx >= 0 && sx <= maxX && rec.matrix.getItem(j, i) != 0 && src.getPixel1Bit(sx, sy) == 0)
                        return false;
                }
            }
            return true;
        }
    }
}
