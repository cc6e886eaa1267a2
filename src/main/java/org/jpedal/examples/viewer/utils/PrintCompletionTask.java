/*
 * Runnable that pushes the print job's progress monitor to its maximum, which also closes the
 * monitor. It does nothing when no monitor has been set on the job's state.
 */
package org.jpedal.examples.viewer.utils;

import javax.swing.ProgressMonitor;

/**
 * Run by the decoder (external handler 19) once the last page of the job is drawn: the progress shows the job done.
 */
class PrintCompletionTask implements Runnable {

    final PrintJobThread thread;

    PrintCompletionTask(final PrintJobThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        final ProgressMonitor monitor = PrintState.getProgressMonitor(thread.state);
        if (monitor != null) {
            monitor.setProgress(monitor.getMaximum());
        }
    }
}
