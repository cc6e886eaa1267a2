/*
 * Shows or hides the advanced options panel of a ThumbnailPanel when its toggle label is clicked,
 * and changes the label text and cursor while the mouse is over it. The expanded flag and the
 * current label are kept only in this listener; panel visibility is set through
 * ThumbnailPanel.getAdvancedPanel. Label text is assembled from fixed pieces of the strings array
 * placed around the current label.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.jpedal.display.DisplayOptions;
import org.jpedal.utils.StringUtils;

class PanelToggleListener implements MouseListener {

    /**
     * Starts false, so the first click shows the panel; it is flipped after each click.
     */
    boolean expanded;
    /**
     * Current label text, first strings[7], then replaced on each click by a message looked up
     * through StringUtils.getMessage.
     */
    String label;
    final ThumbnailPanel thumbnailPanel;

    PanelToggleListener(final ThumbnailPanel thumbnailPanel) {
        this.thumbnailPanel = thumbnailPanel;
        label = strings[7];
    }

    /**
     * Press and release do nothing; the toggle is handled in mouseClicked.
     */
    @Override
    public void mouseReleased(final MouseEvent e) {

    }

    @Override
    public void mousePressed(final MouseEvent e) {

    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        // The hand cursor is only set when DisplayOptions.allowCursorChange allows it.
        if (DisplayOptions.allowCursorChange) {
            thumbnailPanel.advancedArea.setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
        // Hover text places the label twice, on either side of '>', between fixed string pieces.
        thumbnailPanel.advancedLabel.setText(strings[9] + label + '>' + label + strings[8]);
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        if (DisplayOptions.allowCursorChange) {
            thumbnailPanel.advancedArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        // Leaving restores the plain form: one fixed piece followed by the label.
        thumbnailPanel.advancedLabel.setText(strings[6] + label);
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        // Expanded means the panel is shown, so this branch hides it and switches to the
        // strings[5] message.
        if (expanded) {
            label = StringUtils.getMessage(strings[5]);
            thumbnailPanel.advancedLabel.setText(strings[3] + label + '>' + label + strings[2]);
            ThumbnailPanel.getAdvancedPanel(thumbnailPanel).setVisible(false);
        } else {
            label = StringUtils.getMessage(strings[1]);
            thumbnailPanel.advancedLabel.setText(strings[4] + label + '>' + label + strings[0]);
            ThumbnailPanel.getAdvancedPanel(thumbnailPanel).setVisible(true);
        }
        // Flipped after the label and visibility change, so the next click takes the other branch.
        expanded = !expanded;
    }

    private static final String[] strings;

    static {
        final String[] decoded = new String[10];

        //decrypt strings
        for (int field = 0; field < decoded.length; field++) {
            final char[] chars = "".toCharArray();

            // Each character is XORed with one of five values chosen by its index modulo 5; all
            // ten entries use the same values.
            for (int ii = 0; ii < chars.length; ii++) {
                final int b;
                //try each value
                switch (ii % 5) {
                    case 0:
                        b = 'l';
                        break;
                    case 1:
                        b = 'O';
                        break;
                    case 2:
                        b = 's';
                        break;
                    case 3:
                        b = 'Y';
                        break;
                    default:
                        b = 'L';
                        break;
                }
                //calculate next value
                chars[ii] = (char) (chars[ii] ^ b);
            }

            //and save
            decoded[field] = new String(chars).intern();
        }

        strings = decoded;
    }

}
