/*
 * On any change of the numeric property it watches, tells the GUI to update its page controls; the
 * old and new zoom values are not passed on.
 */
package org.jpedal.display.swing;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.jpedal.gui.GuiHandler;

/**
 * Passes a zoom change of the page view on to the window's page controls.
 */
class ZoomChangeListener implements ChangeListener<Number> {

    final SwingPageView view;

    final GuiHandler gui;

    ZoomChangeListener(final SwingPageView view, final GuiHandler gui) {
        this.view = view;
        this.gui = gui;
    }

    @Override
    public void changed(final ObservableValue<? extends Number> value, final Number oldZoom, final Number newZoom) {
        gui.updatePageControls();
    }
}
