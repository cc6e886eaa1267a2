/*
 * Runnable that calls switchView(1, 2) on the GUI when run, so the call can be posted to another
 * thread.
 */
package org.jpedal.display.javafx;

import org.jpedal.gui.GuiHandler;

/**
 * Switches the viewer back to its other view on the FX application thread.
 */
class ViewInitTask implements Runnable {

    final FxPageDisplay display;

    final GuiHandler gui;

    ViewInitTask(final FxPageDisplay display, final GuiHandler gui) {
        this.display = display;
        this.gui = gui;
    }

    @Override
    public void run() {
        gui.switchView(1, 2);
    }
}
