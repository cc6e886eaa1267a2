package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.Arrays;
import java.util.List;

@AtalaInternal
public class ViewerPreferences extends DelayableObject {
    // Boolean values
    private boolean hideToolbar;
    private boolean hideMenubar;
    private boolean hideWindowUI;
    private boolean fitWindow;
    private boolean centerWindow;
    private boolean displayDocTitle;

    //    NonFullScreenPageMode – A name object specifying the page mode to be
    //    used when exiting full-screen mode.
    //
    //    Direction – A name object specifying the predominant reading order for
    //    text:
    //        L2R Left to right
    //        R2L Right to left
    //    Default value: L2R.
    //

    private static java.util.List<PageMode> validPageModes;


    private PageMode nonFullScreenPageMode = PageMode.USE_NONE;
    private MLReadingOrder direction = MLReadingOrder.L2R;


    //    Start: 1.4
    //
    //    ViewArea, ViewClip, PrintArea and PrintClip – Names specifying page
    //    boundaries used when viewing or printing the document.
    //    Default value: CropBox.

    private MLViewBox viewArea = MLViewBox.CROP_BOX;
    private MLViewBox viewClip = MLViewBox.CROP_BOX;
    private MLViewBox printArea = MLViewBox.CROP_BOX;
    private MLViewBox printClip = MLViewBox.CROP_BOX;


    //    Start: 1.6
    //    PrintScaling – The page scaling option to be selected when a print dialog
    //    is displayed for this document.

    private String printScaling = defaultPrintScaling();

    //    Start: 1.7
    //    Duplex – The paper handling option to use when printing the file from the
    //    print dialog.
    //    Default value: Simplex.
    //
    //    PickTrayByPDFSize - A flag specifying whether the PDF page size is used
    //    to select the input paper tray.

    private MLDuplexMode duplex = MLDuplexMode.SIMPLEX;
    private boolean pickTrayByPdfSize;

    //    PrintPageRange – The page ranges to be printed.
    private int[] printPageRange;
    //    NumCopies – An integer indicating the number of copies to be printed.

    private int numCopies;

    // End: 1.7

    private final static String[] strings = decodeStrings("", "");

    // the strings are stored XOR-masked with a mask that cycles every five characters
    private static String[] decodeStrings(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (chars[position] ^ mask(position));
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    private static int mask(int position) {
        switch (position % 5) {
            case 0:
                return 77;
            case 1:
                return 99;
            case 2:
                return 81;
            case 3:
                return 22;
            default:
                return 124;
        }
    }

    @PdfProperty(flags=4)
    public final boolean getHideToolbar() {
        return hideToolbar;
    }
    public final void setHideToolbar(boolean value) {
        this.hideToolbar = value;
    }

    @PdfProperty(flags=4)
    public final boolean getHideMenubar() {
        return hideMenubar;
    }
    public final void setHideMenubar(boolean value) {
        this.hideMenubar = value;
    }

    @PdfProperty(flags=4)
    public final boolean getHideWindowUI() {
        return hideWindowUI;
    }
    public final void setHideWindowUI(boolean value) {
        this.hideWindowUI = value;
    }

    @PdfProperty(flags=4)
    public final boolean getFitWindow() {
        return fitWindow;
    }
    public final void setFitWindow(boolean value) {
        this.fitWindow = value;
    }

    @PdfProperty(flags=4)
    public final boolean getCenterWindow() {
        return centerWindow;
    }
    public final void setCenterWindow(boolean value) {
        this.centerWindow = value;
    }

    @PdfProperty(flags=4)
    public final boolean getDisplayDocTitle() {
        return displayDocTitle;
    }
    public final void setDisplayDocTitle(boolean value) {
        this.displayDocTitle = value;
    }

    static {
        PageMode[] pageModes = new PageMode[]{PageMode.USE_NONE, PageMode.USE_OUTLINES, PageMode.USE_THUMBS, PageMode.USE_OC};
        validPageModes = Arrays.asList(pageModes);
    }
    private static PageMode checkPageMode(PageMode pageMode) {
         if (validPageModes.indexOf(pageMode) < 0) {
             throw new IllegalArgumentException(strings[0]+pageMode.toString());
         }
        return pageMode;
    }

    @PdfProperty(flags=12)
    public final PageMode getNonFullScreenPageMode() {
        return nonFullScreenPageMode;
    }
    public final void setNonFullScreenPageMode(PageMode value) {
        checkPageMode(value);
        this.nonFullScreenPageMode = value;
    }
    public static PageMode defaultNonFullScreenPageMode() {
        return PageMode.USE_NONE;
    }

    @PdfProperty(flags=12, version = 1.3)
    public final MLReadingOrder getDirection() {
        return direction;
    }
    public final void setDirection(MLReadingOrder value) {
        this.direction = value;
    }

    public static MLReadingOrder defaultDirection() {
        return MLReadingOrder.L2R;
    }

    //    Start: 1.4

    @PdfProperty(flags=12, version = 1.4)
    public final MLViewBox getViewArea() {
        return viewArea;
    }
    public final void setViewArea(MLViewBox value) {
        this.viewArea = value;
    }

    public static MLViewBox defaultViewArea() {
        return MLViewBox.CROP_BOX;
    }

    @PdfProperty(flags=12, version = 1.4)
    public final MLViewBox getViewClip() {
        return viewClip;
    }
    public final void setViewClip(MLViewBox value) {
        this.viewClip = value;
    }

    public static MLViewBox defaultViewClip() {
        return MLViewBox.CROP_BOX;
    }

    @PdfProperty(flags=12, version = 1.4)
    public final MLViewBox getPrintArea() {
        return printArea;
    }
    public final void setPrintArea(MLViewBox value) {
        this.printArea = value;
    }

    public static MLViewBox defaultPrintArea() {
        return MLViewBox.CROP_BOX;
    }

    @PdfProperty(flags=12, version = 1.4)
    public final MLViewBox getPrintClip() {
        return printClip;
    }
    public final void setPrintClip(MLViewBox value) {
        this.printClip = value;
    }

    public static MLViewBox defaultPrintClip() {
        return MLViewBox.CROP_BOX;
    }

    //    Start: 1.6

    @PdfProperty(flags=12, version = 1.6)
    public final String getPrintScaling() {
        return printScaling;
    }
    public final void setPrintScaling(String value) {
        this.printScaling = value;
    }

    public static String defaultPrintScaling() {
        return strings[1];
    }

    //    Start: 1.7

    @PdfProperty(flags=12, version = 1.7)
    public final MLDuplexMode getDuplex() {
        return duplex;
    }
    public final void setDuplex(MLDuplexMode value) {
        this.duplex = value;
    }

    public static MLDuplexMode defaultDuplex() {
        return MLDuplexMode.SIMPLEX;
    }

    @PdfProperty(flags=4, version = 1.7)
    public final boolean getPickTrayByPDFSize() {
        return pickTrayByPdfSize;
    }
    public final void setPickTrayByPDFSize(boolean value) {
        this.pickTrayByPdfSize = value;
    }

    @PdfProperty(flags=4, version = 1.7)
    public final int[] getPrintPageRange() {
        return printPageRange;
    }
    public final void setPrintPageRange(int[] value) {
        this.printPageRange = value;
    }

    @PdfProperty(flags=4, version = 1.7)
    public final int getNumCopies() {
        return numCopies;
    }
    public final void setNumCopies(int value) {
        this.numCopies = value;
    }

    public static int defaultNumCopies() {
        return 1;
    }

}
