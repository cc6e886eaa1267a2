/*
 * Base of a one-row barcode decoder. The shared code keeps a list of per-character candidate
 * records and passes finished rows of symbol values to a ResultCollector. Subclasses supply the
 * start and end checks, the decoding of each half, the search for the next start and the encoding.
 * The quiet-zone width is set only through setQuietZoneWidth.
 */
package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRowReader {

    protected int symbologyType;

    protected int quietZoneRatio;

    protected int patternLength;

    protected float quietZoneWidth;

    // per candidate: column, symbol position, element offset, element count, value, first half (1/0), thickness
    protected List<int[]> characterCandidates = new ArrayList<int[]>();

    protected void setQuietZoneWidth(float pQuietZoneWidth) {
        quietZoneWidth = pQuietZoneWidth;
    }

    /**
     * Stores seven ints per candidate, in the order the field comment gives. pDimension and pRow
     * are not kept, and the boolean becomes 1 or 0 so that the record stays an int array.
     */
    protected void addCharacterCandidate(int pDimension, int pPixelPosition, int[] pRow, int pEdge, int pLength, int pColumn,
            int pCode, boolean pFirstHalf, int pThickness) {
        characterCandidates.add(new int[]{pColumn, pPixelPosition, pEdge, pLength, pCode, pFirstHalf ? 1 : 0, pThickness});
    }

    // a row is read front to back; the reader may reuse pData, so the collector gets a copy
    protected void addResult(List<Integer> pData, ResultCollector pFront, ResultCollector pRear) {
        // pRear gets nothing here; every row goes to pFront, in the order addResult is called.
        pFront.add(new ArrayList<Integer>(pData));
    }

    /**
     * Returns -1 for any input unless a subclass overrides it.
     */
    public int getCheckDigitIndex(String pData) {
        return -1;
    }

    public abstract int lengthToIndex(int pLength);

    public abstract boolean usesChecksum();

    public abstract double getLeftMargin();

    public abstract double getRightMargin();

    public abstract void decodeRow(int pDimension, int[] pRow, ResultCollector pFront, ResultCollector pRear);

    public abstract String encodeData(String pData);

    protected abstract boolean isValidStart(int pDimension, int[] pRow, int pPixelPosition, int pWidth);

    protected abstract int decodeFirstHalf(int pDimension, int pPixelPosition, int pNarrowWidth, int[] pRow, int pEdge, int pColumn,
            int pThickness, int pRealThickness, int pBestThickness);

    protected abstract boolean isValidEnd(int pDimension, int[] pRow, int pPixelPosition, int pWidth);

    protected abstract int decodeSecondHalf(int pDimension, int pPixelPosition, int pNarrowWidth, int[] pRow, int pEdge, int pColumn,
            int pThickness, int pRealThickness, int pBestThickness, int pTotalWidth);

    protected abstract int[] computeNextStart(int[] pRow, int pPixelPosition, int pDimension, int pWidth);
}
