/*
 * Mutable holder for one print job, shared by the print helpers in this package. The tick listener
 * reads the page range and monitor, and it may set cancelled and stop the timer. The job listener
 * sets cancelled, and the completion task fills the monitor. The job and the monitor are reached
 * only through the static accessors.
 */
package org.jpedal.examples.viewer.utils;

import javax.print.DocPrintJob;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

/**
 * State of one print job run by PrintJobThread: scaling, page range, progress and the job itself.
 */
public class PrintState {

    /**
     * id of the print settings dialog in GuiHandler.showDialog
     */
    public static final int PRINT_DIALOG = 1;

    int scalingMode;

    boolean autoRotate;

    /**
     * Both ends are inclusive: the tick listener counts endPage - startPage + 1 pages.
     */
    int startPage, endPage;

    Timer timer;

    /**
     * Set by both the tick listener and the job listener.
     */
    boolean cancelled;

    private DocPrintJob printJob;

    private ProgressMonitor progressMonitor;

    /**
     * dialog which holds the print settings for the file named by key (one dialog serves all files)
     */
    static int getDialogId(final String key) {
        return PRINT_DIALOG;
    }

    static void setPrintJob(final PrintState state, final DocPrintJob printJob) {
        state.printJob = printJob;
    }

    static DocPrintJob getPrintJob(final PrintState state) {
        return state.printJob;
    }

    static void setProgressMonitor(final PrintState state, final ProgressMonitor progressMonitor) {
        state.progressMonitor = progressMonitor;
    }

    static ProgressMonitor getProgressMonitor(final PrintState state) {
        return state.progressMonitor;
    }

    /**
     * the job is over: the viewer may close again
     */
    static void finishPrinting() {
        // Handing over to PrintController.releaseJob is the last step of a job.
        PrintController.releaseJob();
    }
}
