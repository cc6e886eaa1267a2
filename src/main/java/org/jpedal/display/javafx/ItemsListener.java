/*
 * Watches a list of nodes and calls refreshDisplay on the display each time its page view is among
 * the nodes added.
 */
package org.jpedal.display.javafx;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;

/**
 * Draws the page again when the page view comes (back) into the viewer's split pane.
 */
class ItemsListener implements ListChangeListener<Node> {

    final FxPageDisplay display;

    ItemsListener(final FxPageDisplay display) {
        this.display = display;
    }

    @Override
    public void onChanged(final Change<? extends Node> change) {
        // A Change may hold several sub-changes, and next() must be called before each one is
        // read.
        while (change.next()) {
            if (change.getAddedSubList().contains(display.view)) {
                display.refreshDisplay();
            }
        }
    }
}
