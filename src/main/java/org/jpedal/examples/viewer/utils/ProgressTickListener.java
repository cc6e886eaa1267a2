/*
 * Handles each timer tick while a job prints. When the monitor reports a cancel, it marks the
 * state cancelled, stops the timer so no more ticks come, and asks the print service to cancel if
 * the job supports that. Otherwise it turns the page the decoder is printing into a percentage of
 * the range.
 */
package org.jpedal.examples.viewer.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.CancelablePrintJob;
import javax.print.PrintException;
import javax.swing.ProgressMonitor;

import org.jpedal.PdfDecoderImpl;

/**
 * Timer tick while printing: shows which page is printing and cancels the job when the user asks.
 */
class ProgressTickListener implements ActionListener {

    final PrintJobThread thread;

    ProgressTickListener(final PrintJobThread thread) {
        this.thread = thread;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final PrintState state = thread.state;
        final ProgressMonitor monitor = PrintState.getProgressMonitor(state);

        if (monitor.isCanceled()) {
            state.cancelled = true;
            state.timer.stop();
            if (PrintState.getPrintJob(state) instanceof CancelablePrintJob) {
                try {
                    ((CancelablePrintJob) PrintState.getPrintJob(state)).cancel();
                } catch (final PrintException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            final int page = ((PdfDecoderImpl) thread.decoder).getCurrentPrintPage();
            final int pages = state.endPage - state.startPage + 1;
            // Skips ticks before a page is known, and empty ranges that would divide by zero.
            if (page > 0 && pages > 0) {
                // Capped at 99 so the monitor, which closes at its maximum, stays open until the
                // completion task sets it. Pages 3 to 7 while printing page 5 give 3 * 100 / 5 =
                // 60.
                monitor.setProgress(Math.min(99, (page - state.startPage + 1) * 100 / pages));
                monitor.setNote(page + " / " + state.endPage);
            }
        }
    }
}
