/*
 * Renders the current page into one static BufferedImage. prepareImage clears it first, so it is
 * null when no file is open or the render fails.
 */
package org.jpedal.examples.viewer.commands.generic;

import java.awt.image.BufferedImage;

import org.jpedal.DecoderPane;
import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.CommandHandler;
import org.jpedal.gui.GuiHandler;
import org.jpedal.utils.Log;

/**
 * Gets the image to preview: the page the user is on, as the decoder draws it.
 */
public class GenericImagePreview {

    protected static BufferedImage image;

    public static void prepareImage(final CommandHandler commandHandler, final GuiHandler currentGUI, final PdfDecoder decoder) {
        image = null;
        if (decoder.isOpen()) {
            try {
                // Any failure is caught below and leaves image null, including a decoder that is
                // not a DecoderPane.
                image = ((DecoderPane) decoder).getPageImage(currentGUI.getValues().getCurrentPage());
            } catch (final Exception e) {
                if (Log.isEnabled()) {
                    Log.write(e.toString());
                }
            }
        }
    }
}
