/*
 * On any change of the numeric property it watches, asks the display's viewer to update its page
 * controls; the old and new values are not read.
 */
package org.jpedal.display.javafx;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Passes a zoom change of the page view on to the window's page controls.
 */
class ZoomListener implements ChangeListener<Number> {

    final FxPageDisplay display;

    ZoomListener(final FxPageDisplay display) {
        this.display = display;
    }

    @Override
    public void changed(final ObservableValue<? extends Number> value, final Number oldZoom, final Number newZoom) {
        display.viewer.updatePageControls();
    }
}
