/*
 * Makes a panel act like a link. The cursor turns into a hand while the mouse is over it and back
 * to the default on leaving, both only when DisplayOptions.allowCursorChange is set, and a click
 * asks BrowserLauncher to open the address held in the first table entry.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.jpedal.display.DisplayOptions;
import org.jpedal.utils.BrowserLauncher;
import org.jpedal.utils.StringUtils;

class PanelLinkMouseListener extends MouseAdapter {
    final JPanel panel;
    final Viewer viewer;

    PanelLinkMouseListener(final Viewer viewer, final JPanel panel) {
        this.viewer = viewer;
        this.panel = panel;
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        if (DisplayOptions.allowCursorChange) {
            this.panel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        if (DisplayOptions.allowCursorChange) {
            this.panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    @Override
    public void mouseClicked(final MouseEvent event) {
        // Any exception from launching is caught and shown to the user through the viewer as the
        // second table entry, instead of being thrown.
        try {
            BrowserLauncher.openURL(StringUtils.getMessage(PanelLinkMouseListener.strings[0]));
        } catch (final Exception ex) {
            this.viewer.showMessage(StringUtils.getMessage(PanelLinkMouseListener.strings[1]));
        }
    }

    private static final int[] KEY = {25, 95, 85, 89, 109};

    private static final String[] strings;

    static {
        // The table is filled once when the class loads, before any listener method can read it.
        final String[] array = new String[2];
        fill(array, new String[]{"", ""});
        strings = array;
    }

    private static void fill(final String[] array, final String[] encoded) {
        for (int i = 0; i < encoded.length; ++i) {
            array[i] = new String(decode(encoded[i])).intern();
        }
    }

    // xor every character with a repeating five-value key
    private static char[] decode(final String s) {
        final char[] array = s.toCharArray();
        int i = 0;
        while (i < array.length) {
            array[i] ^= KEY[i % 5];
            i++;
        }
        return array;
    }
}
