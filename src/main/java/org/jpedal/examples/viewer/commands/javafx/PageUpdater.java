/*
 * Each run pushes the first shared FxPopupRefresher string and the popup's current progress, both
 * read at run time, to the refresher's status display.
 */
package org.jpedal.examples.viewer.commands.javafx;

/**
 * Passes the popup's progress to the status bar on the FX application thread.
 */
class PageUpdater implements Runnable {

    final FxPopupRefresher refresher;

    PageUpdater(final FxPopupRefresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public void run() {
        refresher.statusDisplay.updateStatus(FxPopupRefresher.strings[0], refresher.popup.getProgress());
    }
}
