/*
 * Read-only view of the print choices. PrintSettingsDialog implements it and
 * Viewer.showPrintDialog returns it. A caller checks isPrintRequested, then takes the job, page
 * range, copies and layout options.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.print.Paper;

import javax.print.DocPrintJob;
import javax.print.attribute.SetOfIntegerSyntax;
import javax.print.attribute.standard.PrinterResolution;

/**
 * What the user chose in the print settings dialog.
 */
public interface PrintSettings {

    boolean isPrintRequested();

    DocPrintJob getPrintJob();

    /**
     * pages, 1 to Integer.MAX_VALUE for all; null if the range typed cannot be read
     */
    SetOfIntegerSyntax getPageRange();

    int getCopies();

    /**
     * 8 all pages, 16 odd pages only, 32 even pages only
     */
    int getPagesToPrint();

    /**
     * In PrintSettingsDialog this method and isPrintReversed read the same check box. isAutoRotate
     * and isAutoRotateAndCenter pair the same way, as do getUsePdfPageSize and isAutoPaperSize.
     */
    boolean getReversePrint();

    boolean isPrintReversed();

    boolean isScaleToFit();

    boolean isShrinkToFit();

    /**
     * 0 none, 1 fit to the paper, 2 shrink to the paper
     */
    int getPageScaling();

    boolean isAutoRotate();

    boolean isAutoRotateAndCenter();

    /**
     * 0 centred on the paper, 1 at the top left of the printable area
     */
    int getPrintSizeOption();

    boolean isMonochrome();

    Paper getPaper();

    Paper getSelectedPaper();

    boolean getUsePdfPageSize();

    boolean isAutoPaperSize();

    int getOrientation();

    PrinterResolution getResolution();
}
