/*
 * Recognises a symbol of exactly seven bar and space elements in a row of run-length widths.
 * decodeWidths sums the seven widths, takes a sixth of the total as the narrow width, turns each
 * element into a decimal digit 1 (narrow) or 2 (wide), and looks that number up in patternTable,
 * which the constructor builds from the static patternCodes. decodeRow applies it at element 0,
 * while the scanning path tests windows through isValidStart, decodeFirstHalf and
 * computeNextStart.
 */
package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.Hashtable;

public class IndustrialTwoOfFiveReader extends BaseRowReader {

	private static final String[] symbolStrings;

    private Hashtable<Integer, Integer> patternTable;

    private static int[] patternCodes;

    public IndustrialTwoOfFiveReader(float pQuietZoneHeadWidth) {
        // Depends on patternCodes already being set, which class initialization guarantees before
        // any constructor runs.
        buildPatternTable();
        symbologyType = 9;
        quietZoneRatio = 2;
        patternLength = 7;
        setQuietZoneWidth(pQuietZoneHeadWidth);
    }

    private void buildPatternTable() {

        patternTable = new Hashtable<Integer, Integer>();

        for (int index = 0; index < patternCodes.length; index++) {
            patternTable.put(patternCodes[index], index);
        }
    }

    @Override
	public int lengthToIndex(int pLength) {
        // Only a seven-element run is accepted, mapping to index 1.
        if (pLength == 7) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
	public boolean usesChecksum() {
        return false;
    }

    @Override
	public double getLeftMargin() {
        return 1.0;
    }

    @Override
	public double getRightMargin() {
        return 1.0;
    }

    @Override
	protected boolean isValidStart(int pDimension, int[] pRow, int pPixelPosition, int pWidth) {

        // Accepts position 1, or a preceding space that, doubled by quietZoneRatio, exceeds the
        // symbol width, so the gap is over half that width; the window must then end the row, or
        // the element seven positions on must be wider than half the width.
        if ((pPixelPosition == 1) || (pWidth < (pRow[pPixelPosition - 1] * quietZoneRatio))) {

            if ((pPixelPosition == (pDimension - 8)) || (pRow[pPixelPosition + 7] > (pWidth / 2))) {
                return true;
            }
        }
        return false;
    }

    @Override
	protected int decodeFirstHalf(int pDimension, int pPixelPosition, int pNarrowWidth, int[] pRow, int pEdge, int pColumn,
            int pThickness, int pRealThickness, int pBestThickness) {

        int tCode = decodeWidths(pRow, pEdge, 7, 12);

        if (tCode != -1) {
            // The same code is offered twice, with the flag true and then false; the returned
            // thickness is the smaller of pBestThickness and pRealThickness.
            addCharacterCandidate(pDimension, pPixelPosition, pRow, pEdge, 7, pColumn, tCode, true, pThickness);
            if (pRealThickness < pBestThickness) {
                pBestThickness = pRealThickness;
            }
            addCharacterCandidate(pDimension, pPixelPosition, pRow, pEdge, 7, pColumn, tCode, false, pThickness);
            if (pRealThickness < pBestThickness) {
                pBestThickness = pRealThickness;
            }
        }
        return pBestThickness;
    }

    @Override
	protected boolean isValidEnd(int pDimension, int[] pRow, int pPixelPosition, int pWidth) {
        return false;
    }

    @Override
	protected int decodeSecondHalf(int pDimension, int pPixelPosition, int pNarrowWidth, int[] pRow, int pEdge,
            int pColumn, int pThickness, int pRealThickness, int pBestThickness, int pTotalWidth) {
        return pBestThickness;
    }

    @Override
	protected int[] computeNextStart(int[] pRow, int pPixelPosition, int pDimension, int pWidth) {

        // Slides the window by two: drops elements p and p+1 and adds p+7 and p+8 to the running
        // total kept in pDimension, so widths 3 and 4 leaving and 5 and 6 joining turn 50 into 54.
        pDimension -= pRow[pPixelPosition] + pRow[pPixelPosition + 1];
        pPixelPosition += 2;
        pDimension += pRow[pPixelPosition + 5] + pRow[pPixelPosition + 6];
        return (new int[]{pPixelPosition, pDimension, pWidth});
    }

    @Override
	public void decodeRow(int pDimension, int[] pRow, ResultCollector pFront, ResultCollector pRear) {

        int tCode = decodeWidths(pRow, 0, 7, 12);

        if (tCode != -1) {
            ArrayList<Integer> tData = new ArrayList<Integer>(1);
            tData.add(tCode);
            addResult(tData, pFront, pRear);
        }
    }

    private int decodeWidths(int[] pRow, int pPixelPosition, int pLength, int pDimension) {

        int tTotalWidth = 0;
        for (int i = 0; i < pLength; i++) {
            tTotalWidth += pRow[pPixelPosition + i];
        }

        if (tTotalWidth < 40) {
            return -1;
        }

        // Runs totalling under 40 were already rejected; widths 20,10,10,10,10,10,10 total 80,
        // giving a narrow width of 13.
        int tNarrowWidth = tTotalWidth / (pLength - 1);

        int tCode = 0;

        for (int i = 0; i < pLength; i++) {
            // Multiplying by ten first gives one decimal digit per element, first element most
            // significant: in the example 20 > 13 gives 2 and the rest give 1, so the code is
            // 2111111; any element below 3 or above 52 (a quarter or four times 13) aborts.
            tCode *= 10;
            if (pRow[pPixelPosition + i] < (tNarrowWidth / 4)) {
                return -1;
            }

            if (pRow[pPixelPosition + i] > (tNarrowWidth * 4)) {
                return -1;
            }

            if (pRow[pPixelPosition + i] <= tNarrowWidth) {
                tCode += 1;
            } else {
                tCode += 2;
            }
        }

        if (patternTable.containsKey(tCode)) {
            return patternTable.get(tCode);
        } else {
            return -1;
        }
    }

    @Override
	public String encodeData(String pData) {
        // The char value of pData's first character is used as an index into symbolStrings[1], so
        // pData must be non-empty and that value below the string's length.
        return symbolStrings[0] + symbolStrings[1].charAt(pData.charAt(0));
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String pText) {
        char[] tChars = pText.toCharArray();
        for (int i = 0; i < tChars.length; i++) {
            int tKey;
            switch (i % 5) {
                case 0:
                    tKey = 63;
                    break;
                case 1:
                    tKey = 95;
                    break;
                case 2:
                    tKey = 119;
                    break;
                case 3:
                    tKey = 67;
                    break;
                default:
                    tKey = 63;
                    break;
            }
            tChars[i] = (char) (tChars[i] ^ tKey);
        }
        return new String(tChars);
    }

    static {
        symbolStrings = new String[2];
        symbolStrings[0] = decode("").intern();
        symbolStrings[1] = decode("").intern();

        patternCodes = new int[]{};
    }

}
