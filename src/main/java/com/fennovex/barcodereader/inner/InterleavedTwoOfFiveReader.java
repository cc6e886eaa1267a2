/*
 * Decodes a row of run-length widths as digit pairs whose bars and spaces are interleaved.
 * decodeDigitPair marks the widest elements of a group as wide, checks the guard of a start or end
 * group, splits the pattern into a bar digit and a space digit, and returns first*16+second plus a
 * base: 256 for the 14-element start group, 0 for a 10-element middle group, 512 for the
 * 13-element end group. decodeRow chains these groups into the digits list, and the scanning path
 * reuses the decoder through decodeFirstHalf and decodeSecondHalf.
 */
package com.fennovex.barcodereader.inner;

import java.util.ArrayList;
import java.util.Hashtable;

public class InterleavedTwoOfFiveReader extends BaseRowReader {

	private static String[] patterns;

    private static Hashtable<String, Integer> patternTable;

    /**
     * One list per reader, cleared at the start of every row that passes the start group, then
     * passed to addResult.
     */
    private ArrayList<Integer> digits;

    private boolean checkSum;

    /**
     * Scratch buffers overwritten by every decodeDigitPair call; elementPattern holds '0' for
     * narrow and '1' for wide.
     */
    private char[] elementPattern = new char[14];

    private char[] oddPattern = new char[5];

    private char[] evenPattern = new char[5];

    private int[] elementWidths = new int[14];

    public InterleavedTwoOfFiveReader(boolean pCheckSum, float pQuietZoneHeadWidth) {
        digits = new ArrayList<Integer>();
        this.checkSum = pCheckSum;
        symbologyType = 6;
        quietZoneRatio = 2;
        patternLength = 14;
        setQuietZoneWidth(pQuietZoneHeadWidth);
    }

    @Override
	public int lengthToIndex(int pLength) {
        // Accepts lengths of 17 or more ending in 7 and returns the digit count minus four: 27
        // elements (start 14 plus end 13) carry four digits and give 0, while 37 carry six and
        // give 2.
        if ((pLength < 17) || ((pLength % 10) != 7)) {
            return -1;
        } else {
            return ((pLength - 27) / 5);
        }
    }

    @Override
	public boolean usesChecksum() {
        return checkSum;
    }

    @Override
	public int getCheckDigitIndex(String pData) {
        if (!checkSum) {
            return -1;
        } else {
            return pData.length() - 1;
        }
    }

    @Override
	public double getLeftMargin() {
        return 0.0;
    }

    @Override
	public double getRightMargin() {
        return 0.0;
    }

    @Override
	protected boolean isValidStart(int pDimension, int[] pRow, int pPixelPosition, int pWidth) {

        // Needs 14 elements still ahead and a quiet zone before: position 1, or a preceding space
        // more than half the symbol width; the element just after the start group must then be
        // under half the width.
        if ((pPixelPosition < (pDimension - 14)) && ((pPixelPosition == 1) ||  (pWidth < (pRow[pPixelPosition - 1] * quietZoneRatio)))) {

            if (pRow[pPixelPosition+14] < (pWidth / 2)) {
                return true;
            }
        }
        return false;
    }

    @Override
	protected int decodeFirstHalf(int pDimension, int pPixelPosition, int pNarrowWidth, int[] pRow, int pEdge, int pColumn, int pThickness,
            int pRealThickness, int pBestThickness) {

        int tCode = decodeDigitPair(pRow, pEdge, 14, 18, pRealThickness, 256, 511);

        if (tCode != -1) {

            // Only the bar digit of the start group is used; a value of 10 marks a tie and is not
            // offered.
            int tValue = (tCode - 256) / 16;

            if (tValue < 10) {

                addCharacterCandidate(pDimension, pPixelPosition, pRow, pEdge, 14, pColumn, tValue, true, pThickness);

                if (pRealThickness < pBestThickness) {
                    pBestThickness = pRealThickness;
                }
            }
        }
        return pBestThickness;
    }

    @Override
	protected boolean isValidEnd(int pDimension, int[] pRow, int pPixelPosition, int pWidth) {
        // Takes the width without element p+13; the element before p must be under half of that,
        // and the group must end the row or element p+13, doubled, must exceed it.
        int tWideWidth = pWidth - pRow[pPixelPosition + 13];
        if (pRow[pPixelPosition - 1] < (tWideWidth / 2)) {
            if ((pPixelPosition == (pDimension - 14)) || (tWideWidth < (pRow[pPixelPosition + 13] * quietZoneRatio))) {
                return true;
            }
        }
        return false;
    }

    @Override
	protected int decodeSecondHalf(int pDimension, int pPixelPosition, int pNarrowWidth, int[] pRow, int pEdge, int pColumn, int pThickness, int pRealThickness, int pBestThickness,int pTotalWidth) {

        // Thickness excludes the element at pEdge + 13, and only the space digit, (tCode - 512) %
        // 16, is used.
        int tCode = decodeDigitPair(pRow, pEdge, 13, 18, pRealThickness - pRow[pEdge + 13], 512, 767);

        if (tCode != -1) {

            int tValue = (tCode - 512) % 16;

            if (tValue < 10) {

                addCharacterCandidate(pDimension, pPixelPosition, pRow, pEdge, 13, pColumn, tValue, false, pThickness);
                if (pRealThickness < pBestThickness) {
                    pBestThickness = pRealThickness;
                }
            }
        }
        return pBestThickness;
    }

    @Override
	protected int[] computeNextStart(int[] pRow, int pPixelPosition, int pDimension, int pWidth) {

        // Slides the 14-element window by two, dropping elements p and p+1 and adding p+14 and
        // p+15 to the running total.
        pDimension -= pRow[pPixelPosition] + pRow[pPixelPosition + 1];
        pPixelPosition += 2;
        pDimension += pRow[pPixelPosition + 12] + pRow[pPixelPosition + 13];
        return (new int[]{pPixelPosition, pDimension, pWidth});
    }

    @Override
	public void decodeRow(int pDimension, int[] pRow, ResultCollector pFront, ResultCollector pRear) {

        int tCode = decodeDigitPair(pRow, 0, 14, 18, -1, 256, 511);

        // A failed start (-1) or any code outside 256..511 ends the row with no result.
        if ((tCode < 256) || (tCode >= 512)) {
            return;
        }

        digits.clear();
        tCode -= 256;

        int tLeft = tCode / 16;
        int tRight = tCode % 16;

        // A tie value of 10 is stored as 65535 instead of a digit.
        tLeft = (tLeft == 10) ? 65535 : tLeft;
        digits.add(tLeft);

        tRight = (tRight == 10) ? 65535 : tRight;
        digits.add(tRight);

        int i = 14;

        // Consumes 10 elements per middle pair while more than 13 remain; with pDimension 37 one
        // pair is read at i = 14, i becomes 24, and exactly 13 remain for the end group.
        while ((pDimension - i) > 13) {

            tCode = decodeDigitPair(pRow, i, 10, 14, -1,0,255);

            if ((tCode < 0) || (tCode >= 256)) {
                return;
            }

            tLeft = tCode / 16;
            tRight = tCode % 16;

            tLeft = (tLeft == 10) ? 65535 : tLeft;
            digits.add(tLeft);

            tRight = (tRight == 10) ? 65535 : tRight;
            digits.add(tRight);

            i += 10;
        }

        // A result is produced only when exactly 13 elements remain; any other remainder drops the
        // row.
        if ((pDimension - i) == 13) {
            tCode = decodeDigitPair(pRow, i, 13, 18, -1, 512, 767);

            if ((tCode < 512) || (tCode >= 768)) {
                return;
            }
            tCode -= 512;

            tLeft = (tCode / 16);
            tRight = (tCode % 16);

            tLeft = (tLeft == 10) ? 65535 : tLeft;
            digits.add(tLeft);
            tRight = (tRight == 10) ? 65535 : tRight;
            digits.add(tRight);

            addResult(digits, pFront, pRear);
        }
    }

    private boolean validateChecksum(String pData) {

        char tCharacter;
        int tEven = 0;
        int tOdd = 0;
        tCharacter = pData.charAt(pData.length() - 1);

        // The value before the check digit gets weight 3, alternating with weight 1 toward the
        // start, then the check digit is added; values 1,2,3 give 2*3 + 1 + 3 = 10, which passes.
        // Raw char codes are summed, so pData holds values 0 to 9, not the characters '0' to '9'.
        for (int i = pData.length() - 2; i >= 0; i -= 2) {
            tEven += pData.charAt(i);
        }
        for (int i = pData.length() - 3; i >= 0; i -= 2) {
            tOdd += pData.charAt(i);
        }

        int value = tEven * 3 + tOdd + tCharacter;
        return value % 10 == 0;
    }

    private int decodeDigitPair(int[] pRow, int pPixelPosition, int pLength, int pDimension, int pThickness, int pCodeBase,
            int pCodeLimit) {

        int tTotalWidth;
        if (pThickness == -1) {
            tTotalWidth = 0;
            for (int i = 0; i < pLength; i++) {
                tTotalWidth += pRow[pPixelPosition + i];
            }
        } else {
            tTotalWidth = pThickness;
        }

        // Narrow width is 1.5 times total/pDimension: a middle pair totalling 140 over 14 gives
        // 420 / 28 = 15, so every element must lie between 5 and 60.
        int tNarrowWidth = (tTotalWidth * 3) / (pDimension * 2);

        for (int i = 0; i < pLength; i++) {

            if (pRow[pPixelPosition + i] < (tNarrowWidth / 3)) {
                return -1;
            }

            if (pRow[pPixelPosition + i] > (tNarrowWidth * 4)) {
                return -1;
            }
        }

        for (int i = 0; i < pLength; i++) {
            elementWidths[i] = pRow[pPixelPosition + i];
            elementPattern[i] = '0';
        }

        // The end group has an extra wide bar in its guard, so three even-position elements are
        // marked wide instead of two.
        byte tMaxIterations;
        if (pLength == 13) {
            tMaxIterations = 3;
        } else {
            tMaxIterations = 2;
        }

        boolean tSawEvenOnes = false;
        int tValue = 0;

        for (int c = 0; c < tMaxIterations; c++) {

            tValue = 0;

            int tOffset = 0;

            // Picks the widest remaining even-position element, first one on ties, and marks it -1
            // so the next pass finds the next widest; tValue ends as the width of the last pick.
            for (int i = 0; i < pLength; i += 2) {
                if (elementWidths[i] > tValue) {
                    tValue = elementWidths[i];
                    tOffset = i;
                }
            }

            elementWidths[tOffset] = -1;
            elementPattern[tOffset] = '1';
        }

        // Another even-position element of that same width means the wide ones cannot be told
        // apart.
        for (int i = 0; i < pLength; i += 2) {
            if (elementWidths[i] == tValue) {
                tSawEvenOnes = true;
            }
        }

        boolean tSawOddOnes = false;

        // The same selection on odd positions, the spaces, always marks exactly two as wide.
        for (int c = 0; c < 2; c++) {

            tValue = 0;

            int tOffset = 0;
            for (int i = 1; i < pLength; i += 2) {
                if (elementWidths[i] > tValue) {
                    tValue = elementWidths[i];
                    tOffset = i;
                }
            }

            elementWidths[tOffset] = -1;
            elementPattern[tOffset] = '1';
        }

        for (int i = 1; i < pLength; i += 2) {
            if (elementWidths[i] == tValue) {
                tSawOddOnes = true;
            }
        }

        if (pLength == 14) {

            // The start group's first four elements are its guard and must all be narrow; the data
            // pattern is then shifted down to positions 0 to 9.
            for (int i = 0; i < 4; i++) {
                if (elementPattern[i] != '0') {
                    return -1;
                }
            }

            for (int i = 4; i < 14; i++) {
                elementPattern[i - 4] = elementPattern[i];
            }

        } else if (pLength == 13) {
            // The end group's guard after the data must read wide, narrow, narrow.
            if ((elementPattern[10] != '1') || (elementPattern[11] != '0') || (elementPattern[12] != '0')) {
                return -1;
            }
        }

        // Even positions give the first digit's pattern and odd positions the second's: positions
        // 0 to 9 reading 1001000011 yield "10001" and "01001".
        for (int i = 0; i < 10; i += 2) {
            oddPattern[i / 2] = elementPattern[i];
            evenPattern[i / 2] = elementPattern[i + 1];
        }

        String tOddChars = new String(oddPattern);
        String tEvenChars = new String(evenPattern);

        // A tie among the widest elements at even positions affects the first digit
        int tOddNumber;
        if (tSawEvenOnes) {
            tOddNumber = 10;
        } else if (patternTable.containsKey(tOddChars)) {
            tOddNumber = patternTable.get(tOddChars);
        } else {
            return -1;
        }

        int tEvenNumber;
        if (tSawOddOnes) {
            tEvenNumber = 10;
        } else if (patternTable.containsKey(tEvenChars)) {
            tEvenNumber = patternTable.get(tEvenChars);
        } else {
            return -1;
        }

        // Packs the first digit into the high nibble: digits 3 and 7 give 55, or 311 with base
        // 256, which decodeRow splits back as 55 / 16 and 55 % 16.
        int tResult = (tOddNumber * 16) + tEvenNumber;

        if (pLength == 14) {
            tResult += pCodeBase;
        } else if (pLength == 13) {
            tResult += pCodeBase;
        }
        return tResult;
    }

    @Override
	public String encodeData(String pData) {

        // Returns null when checksum checking is on and the values fail it.
        if (checkSum && !validateChecksum(pData)) {
            return null;
        }

        String tEncodedData = "";

        for (int c = 0; c < pData.length(); c++) {
            char tChar = pData.charAt(c);
            // Shifts each value by 0x30, so value 3 becomes the character '3'.
            tEncodedData += (char) (tChar + 0x30);
        }

        return tEncodedData;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String pText) {
        char[] tChars = pText.toCharArray();
        for (int i = 0; i < tChars.length; i++) {
            int tKey;
            switch (i % 5) {
                case 0:
                    tKey = 45;
                    break;
                case 1:
                    tKey = 73;
                    break;
                case 2:
                    tKey = 55;
                    break;
                case 3:
                    tKey = 86;
                    break;
                default:
                    tKey = 1;
                    break;
            }
            tChars[i] = (char) (tChars[i] ^ tKey);
        }
        return new String(tChars);
    }

    static {
        // Runs once at class load, mapping each of the ten patterns to its index 0 to 9;
        // decodeDigitPair looks up its 5-character bar and space strings here.
        patternTable = new Hashtable<String, Integer>();

        patterns = new String[10];
        patterns[0] = decode("").intern();
        patterns[1] = decode("").intern();
        patterns[2] = decode("").intern();
        patterns[3] = decode("").intern();
        patterns[4] = decode("").intern();
        patterns[5] = decode("").intern();
        patterns[6] = decode("").intern();
        patterns[7] = decode("").intern();
        patterns[8] = decode("").intern();
        patterns[9] = decode("").intern();

        for (int index = 0; index < patterns.length; index++) {
            patternTable.put(patterns[index], index);
        }
    }

}
