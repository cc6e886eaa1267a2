/*
 * Swing button that carries an integer ID alongside its icon and tooltip. init must be called
 * before the button is used. With a null icon the tooltip text also becomes the button's label.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jpedal.examples.viewer.gui.generic.GuiButton;

/**
 * Toolbar button; without an icon it shows its tooltip as its text.
 */
public class SwingButton extends JButton implements GuiButton {

    /**
     * Returned by getID; stays 0 until init runs.
     */
    private int ID;

    @Override
    public void init(final URL icon, final int ID, final String toolTip) {
        this.ID = ID;
        setToolTipText(toolTip);
        if (icon != null) {
            setIcon(new ImageIcon(icon));
        } else {
            setText(toolTip);
        }
    }

    @Override
    public int getID() {
        return ID;
    }
}
