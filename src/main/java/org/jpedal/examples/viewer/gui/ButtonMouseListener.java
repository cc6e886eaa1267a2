/*
 * Sets a hand cursor when the pointer enters an enabled component and the default cursor when it
 * leaves. Both happen only while DisplayOptions.allowCursorChange is set.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.jpedal.display.DisplayOptions;

/**
 * Hand cursor over an enabled toolbar button.
 */
class ButtonMouseListener extends MouseAdapter {

    final ViewerToolBar toolBar;

    ButtonMouseListener(final ViewerToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        if (DisplayOptions.allowCursorChange && e.getComponent().isEnabled()) {
            e.getComponent().setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        // Resets without checking isEnabled, so a button disabled while hovered still gets its
        // default cursor back.
        if (DisplayOptions.allowCursorChange) {
            e.getComponent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
