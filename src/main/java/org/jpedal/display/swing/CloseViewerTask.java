/*
 * Runnable that calls closeViewer(1, 2) on the GUI when run, so the call can be posted to the
 * event thread.
 */
package org.jpedal.display.swing;

import org.jpedal.gui.GuiHandler;

/**
 * Closes the page view on the event thread.
 */
class CloseViewerTask implements Runnable {

    final SwingPageView view;

    final GuiHandler gui;

    CloseViewerTask(final SwingPageView view, final GuiHandler gui) {
        this.view = view;
        this.gui = gui;
    }

    @Override
    public void run() {
        gui.closeViewer(1, 2);
    }
}
