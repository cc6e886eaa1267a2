/*
 * Runs a JavaFX print job for the pages of a PDF decoder. print shows the settings dialog, keeps
 * the returned settings and hands the work to a daemon thread. printPage chooses paper, margins,
 * rotation and centring, then decodes and sends each selected page of the range once per copy.
 * scalePage fits each page to the printable area, and findPrinters lists system print services
 * minus excluded names. A static counter of active jobs lets other code ask whether printing is
 * under way. printPage reads settingsDialog and printerJob, so print must have stored the dialog
 * and selectPrinter must have created the job before it runs.
 */
package org.jpedal.examples.viewer.utils;

import java.util.Iterator;

import javafx.collections.ObservableSet;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

import javax.print.PrintService;

import org.jpedal.DecoderPane;
import org.jpedal.PdfDecoder;
import org.jpedal.exception.PdfException;
import org.jpedal.examples.viewer.gui.popups.PrintSettings;
import org.jpedal.examples.viewer.gui.popups.PrintSettingsDialog;
import org.jpedal.gui.GuiHandler;
import org.jpedal.utils.StringUtils;

public class PrintController implements  PrintOperations {

    /**
     * First page of the inclusive range that printPage walks; together with pageEnd it starts at
     * 1.
     */
    private int pageStart = 1;

    private int pageEnd = 1;

    // 8 prints all pages, 16 only odd pages, 32 only even pages
    private int pageFilter = 8;

    /**
     * Holds the result of endJob; while it is false and showError is set, printPage shows the
     * failure message.
     */
    private boolean finished;

    private boolean aborted;

    /**
     * Created only by selectPrinter, for the first printer whose name matches.
     */
    private PrinterJob printerJob;

    /**
     * Shared by all instances; setting it to false suppresses the failure dialog at the end of
     * printPage.
     */
    public static boolean showError = true;

    /**
     * Counts jobs started by print across all instances. print increments it, releaseJob
     * decrements it, and isPrinting reports whether it is above zero.
     */
    private static int activeJobs = 0;

    /**
     * Stored by print from the dialog result and read in printPage and scalePage for paper,
     * margins, scaling, order and copies.
     */
    private PrintSettings settingsDialog;

    /**
     * Returned by getCopies; printPage takes its copy count from the settings dialog instead.
     */
    public int copies=1;

    public int getCopies() {
        return copies;
    }

    @Override
    public void print(final PdfDecoder decode_pdf, final GuiHandler gui, String selectedPrinter, String optionalVariables) {

        final String filePath = decode_pdf.getFileName();

        /**
         * make sure we can not close whilst printing
         */
        activeJobs++;

        /**
         * call print dialog
         */
        final Object settings = gui.showPrintDialog(findPrinters(selectedPrinter), optionalVariables);

        // The cast throws a ClassCastException if the GUI returns some other settings object, and
        // in that case no print thread is started.
        settingsDialog = (PrintSettingsDialog) settings;

        /** start thread to actually print */
        Thread thread = new PrintJobThread(new PrintState(), decode_pdf, gui, filePath, optionalVariables);

        // As a daemon, the thread does not keep the JVM alive, so exiting the application can cut
        // a print job short.
        thread.setDaemon(true);
        thread.start();
    }

    private void printPage(final DecoderPane decode_pdf, final GuiHandler gui, int i) throws Exception {

        // Page i is decoded and shown before its bounds are read below for orientation and
        // centring.
        decode_pdf.decodePage(i);
        decode_pdf.waitForDecodingToFinish();
        decode_pdf.updatePageDisplay(i);

        Printer printer= printerJob.getPrinter();

        Iterator<Paper> papers =printer.getPrinterAttributes().getSupportedPapers().iterator();

        // The printer's default paper is the starting candidate, so it stays selected unless a
        // supported paper is closer in both dimensions.
        Paper p=printer.getDefaultPageLayout().getPaper();

        double targetW=settingsDialog.getSelectedPaper().getWidth();
        double targetH=settingsDialog.getSelectedPaper().getHeight();

        //AUTO selected, override printer choice
        if (settingsDialog.isAutoPaperSize()) {
            // With auto size, the target comes from the media box of page i rather than from the
            // paper chosen in the dialog.
            targetW=decode_pdf.getPdfPageData().getMediaBoxWidth(i);
            targetH=decode_pdf.getPdfPageData().getMediaBoxHeight(i);
        }

        //find paper size
        while (papers.hasNext()) {
            Paper next=papers.next();

            // A paper replaces the current pick only if it is strictly closer in width and in
            // height. For a target of 595 by 842 and a current pick of 612 by 792 (differences 17
            // and 50), a 595 by 842 paper wins. A 600 by 700 paper loses because its height
            // difference of 142 is worse.
            if((Math.abs(targetW-next.getWidth())<Math.abs(targetW-p.getWidth()))&&
                    (Math.abs(targetH-next.getHeight())<Math.abs(targetH-p.getHeight()))) {
                p=next;
            }
        }

        //build layout
        float[] margins=((PrintSettingsDialog) settingsDialog).getMargins();
        // Margin entries 0 to 3 become the left, right, top and bottom margins. The layout is
        // always portrait; a page in the other orientation is turned by the rotate transform
        // below.
        PageLayout pl= printer.createPageLayout(p, PageOrientation.PORTRAIT,margins[0],margins[1],margins[2],margins[3]);

        boolean needRotate=false;

        if (settingsDialog.isAutoRotateAndCenter()) {
            // Rotation is needed only when exactly one of node and paper is wider than tall; a
            // square counts as not wide.
            boolean wideDoc = decode_pdf.getBoundsInParent().getWidth() > decode_pdf.getBoundsInParent().getHeight();
            boolean widePaper = p.getWidth() > p.getHeight();

            if (wideDoc != widePaper)
                needRotate = true;
        }

        //centre on page
        double centreX = 0, centreY = 0;

        if (settingsDialog.isAutoRotateAndCenter()) {
            // The centre is read from the bounds before the transforms below are added, and serves
            // as the pivot for the 90 degree rotation.
            centreX = decode_pdf.getBoundsInParent().getWidth() / 2;
            centreY = decode_pdf.getBoundsInParent().getHeight() / 2;
        }

        // The translate moves the node so its bounds sit in the middle of the printable area; for
        // example, printable width 540 and node width 500 shift it right by 20. The rotation is
        // appended after it.
        if (settingsDialog.isAutoRotateAndCenter()) {
            //centre on page
            decode_pdf.getTransforms().add(new Translate((pl.getPrintableWidth() - decode_pdf.getBoundsInParent().getWidth()) / 2, (pl.getPrintableHeight() - decode_pdf.getBoundsInParent().getHeight()) / 2));

            //then correct rotation as required
            if (needRotate) {
                decode_pdf.getTransforms().add(new Rotate(90, centreX, centreY));
            }
        }

        // The layout is set on the job before any page is sent, so every page uses it.
        printerJob.getJobSettings().setPageLayout(pl);

        if (settingsDialog.isPrintReversed()) {
            // Swapping makes pageStart the higher number so the walk below counts down; for
            // example, 2 to 6 becomes 6 down to 2.
            int temp = pageEnd;
            pageEnd = pageStart;
            pageStart = temp;
        }

        if (printerJob != null) {

            // The count comes from the dialog, and this local copies hides the field of the same
            // name; a count of 0 sends no pages.
            for (int copies = settingsDialog.getCopies(); copies > 0; copies--) {

                int pgNumber=pageStart;

                // The loop stops on reaching pageEnd without printing it, and the block after the
                // loop prints pageEnd, which makes the range inclusive. With start 3 and end 5,
                // the loop prints 3 and 4 and the block prints 5. pageEnd must be reachable in the
                // chosen direction.
                while (pgNumber != pageEnd) {

                    //filter out wrong pages
                    if(pageFilter==8 || (pageFilter==16 && pgNumber%2==1) ||
                            (pageFilter==32 && pgNumber%2==0)) {
                        // Only pages passing the filter get here: 8 takes every page, 16 takes odd
                        // numbers and 32 takes even numbers, so with 16, pages 3 and 5 print but 4
                        // is skipped. Scaling is set before decoding.
                        scalePage(decode_pdf, pl, pgNumber);

                        decode_pdf.decodePage(pgNumber);
                        decode_pdf.waitForDecodingToFinish();
                        decode_pdf.updatePageDisplay(pgNumber);
                        printerJob.printPage(decode_pdf);

                    }

                    if (settingsDialog.isPrintReversed())
                        pgNumber--;
                    else
                        pgNumber++;
                }

                //last page of the range
                if(pageFilter==8 || (pageFilter==16 && pgNumber%2==1) ||
                        (pageFilter==32 && pgNumber%2==0)) {
                    scalePage(decode_pdf, pl, pgNumber);

                    decode_pdf.decodePage(pgNumber);
                    decode_pdf.waitForDecodingToFinish();
                    decode_pdf.updatePageDisplay(pgNumber);
                    printerJob.printPage(decode_pdf);
                }
            }
            // endJob is called once, after all copies, and its result decides whether the failure
            // message appears.
            finished = printerJob.endJob();
        }

        if (!finished && showError) {
            gui.showMessageDialog(StringUtils.getMessage(strings[0]));
        }
    }

    /**
     * work out scale
     *
     * @param decode_pdf
     * @param pl
     * @param pgNumber
     */
    private void scalePage(PdfDecoder decode_pdf, PageLayout pl, int pgNumber) {

        // Each ratio is printable size over crop box size, so a value below 1 means the page must
        // shrink along that axis.
        double scaleH = pl.getPrintableWidth() / decode_pdf.getPdfPageData().getCropBoxWidth(pgNumber);
        double scaleV = pl.getPrintableHeight() / decode_pdf.getPdfPageData().getCropBoxHeight(pgNumber);

        /**set scaling*/
        double scaling = 1;
        // Mode 2 takes the smaller ratio capped at 1, so pages only shrink. Mode 1 takes the
        // smaller ratio uncapped, so pages can also grow. Any other mode keeps 1. With printable
        // 540 by 720 and crop 300 by 400, both ratios are 1.8, giving 1.8 in mode 1 and 1 in mode
        // 2.
        switch (settingsDialog.getPageScaling()) {
            case 2:
                scaling = scaleH;
                if (scaleV < scaling)
                    scaling = scaleV;

                if (scaling > 1)
                    scaling = 1;
                break;
            case 1:
                scaling = scaleH;
                if (scaleV < scaling)
                    scaling = scaleV;
                break;
        }

        decode_pdf.setPageScaling((float) scaling, pgNumber);
    }

    /**
     * method to look up print services and check which of these are allowed
     */
    public static String[] findPrinters(final String data) {

        /** look up all services associated with system*/
        PrintService[] printServices = java.awt.print.PrinterJob.lookupPrintServices();
        // printerNames is sized for every service; when filtering drops some names, printerCount
        // tracks how many slots at the front are filled.
        int count=printServices.length,printerCount=0;

        String[] printerNames=new String[count];

        if(data!=null){

            // Each piece of the split data is an exclusion rule tested against every printer name.
            String[] operations=data.split("");

            //and spot any exceptions due to user settings
            for (PrintService printService : printServices) {

                String printerName = printService.getName();

                boolean addPrinter = true;

                /**
                 * check all values first as we may need to ignore a printer
                 */
                for (String operation : operations) {
                    // Rules that pass this test are matched as a trimmed substring of the printer
                    // name; the rest must equal the whole name, ignoring case. A printer is
                    // dropped if any rule matches, and no later rule can add it back.
                    if (operation.contains("")) {
                        if (printerName.contains(operation.replace("", "").trim())) {
                            addPrinter = false;
                        }
                    } else {
                        if (printerName.equalsIgnoreCase(operation.toLowerCase())) {
                            addPrinter = false;
                        }
                    }
                }

                if (addPrinter) {
                    printerNames[printerCount] = printerName;
                    printerCount++;
                }
            }

            String[] allNames=printerNames;
            // The kept names are copied into an array of exactly printerCount entries, so no empty
            // slots are returned.
            printerNames=new String[printerCount];

            System.arraycopy(allNames, 0, printerNames, 0, printerCount);
        }else {
            // With null data nothing is filtered, and every service name is returned in lookup
            // order.
            for (int ii = 0; ii < count; ii++) {
                printerNames[ii] = printServices[ii].getName();
            }
        }

        return printerNames;
    }

    /**
     * check if currently printing
     */
    public static boolean isPrinting() {
        return activeJobs > 0;
    }

    /**
     * releases printing whilst its active
     */
    public static int releaseJob() {
        // Post-decrement returns the count from before the release: with one active job it returns
        // 1 and leaves the count at 0.
        return activeJobs--;
    }

    /**
     * allows override of default printer selection
     */
    private void selectPrinter(final String selectedPrinter) throws PdfException {
        boolean hasPrinter = false;

        ObservableSet<Printer> printers = Printer.getAllPrinters();
        // The loop condition stops at the first printer whose name contains selectedPrinter, so
        // later matches are ignored; null entries are skipped.
        for (Iterator<Printer> iterator = printers.iterator(); iterator.hasNext() && !hasPrinter; ) {
            Printer printer = iterator.next();
            if (printer != null && printer.getName().contains(selectedPrinter)) {
                hasPrinter = true;
                printerJob=PrinterJob.createPrinterJob(printer);
            }
        }

        // The message is table entry 1 with the requested name appended, and printerJob keeps its
        // previous value when nothing matches.
        if (!hasPrinter)
            throw new PdfException(strings[1] + selectedPrinter);
    }

    /**
     * Entry 0 is the failed-print dialog message and entry 1 is the prefix for a missing printer.
     */
    private static final String[] strings;

    static {
        // message texts are stored encoded and decoded here with a repeating five value xor mask
        final String[] encoded=new String[]{"", ""};
        String[] strCopy=new String[encoded.length];
        for(int str=0;str<strCopy.length;str++){
            char[] charArray = encoded[str].toCharArray();
            for (int ch = 0; ch < charArray.length; ch++) {
                final int mask;
                // Positional masks cycle every five characters: index 6 gives 6 % 5 = 1 and mask
                // 24.
                switch (ch % 5) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 1;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                charArray[ch] = (char) (charArray[ch] ^ mask);
            }
            // Interned so that equal messages share one String instance.
            strCopy[str]=new String(charArray).intern();
        }
        strings = strCopy;

    }
}
