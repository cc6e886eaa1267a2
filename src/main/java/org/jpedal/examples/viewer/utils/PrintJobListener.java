/*
 * Print service listener for one job. Cancellation, failure, completion and end-of-events reports
 * are each written to the log when logging is on. A cancellation also sets the cancelled flag on
 * the given state. The state may be null, and then only logging happens.
 */
package org.jpedal.examples.viewer.utils;

import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;

import org.jpedal.utils.Log;

/**
 * Logs what the print service reports about a job; a given state is marked cancelled when the job is.
 */
class PrintJobListener extends PrintJobAdapter {

    final PrintState state;

    PrintJobListener(final PrintState state) {
        this.state = state;
    }

    @Override
    public void printJobCanceled(final PrintJobEvent pje) {
        if (state != null) {
            state.cancelled = true;
        }
        log(pje);
    }

    @Override
    public void printJobFailed(final PrintJobEvent pje) {
        log(pje);
    }

    @Override
    public void printJobCompleted(final PrintJobEvent pje) {
        log(pje);
    }

    @Override
    public void printJobNoMoreEvents(final PrintJobEvent pje) {
        log(pje);
    }

    private static void log(final PrintJobEvent pje) {
        if (Log.isLogging()) {
            // The message is the job followed by the event type.
            Log.logMessage(pje.getPrintJob() + " " + pje.getPrintEventType());
        }
    }
}
