package org.jpedal.examples.viewer;

import java.io.File;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.jpedal.PdfDecoderImpl;
import org.jpedal.display.swing.SwingPageView;
import org.jpedal.examples.viewer.utils.PropertiesFile;

/**
 * Starts the viewer: the main window over a decoder, the page view, and the PDF named in the
 * first argument, if any. Settings are kept in .viewer.properties in the user's home folder.
 */
public class Viewer {

    public static void main(final String[] args) {
        SwingUtilities.invokeLater(() -> {
            final PropertiesFile properties = new PropertiesFile(new File(System.getProperty("user.home"), ".viewer.properties"));
            final Values values = new Values();
            final PdfDecoderImpl decoder = new PdfDecoderImpl(true);
            final org.jpedal.examples.viewer.gui.Viewer gui = new org.jpedal.examples.viewer.gui.Viewer(decoder, values, properties);
            final CommandHandler commands = new CommandHandler(values, gui, decoder);
            gui.setupGUI(commands);
            new SwingPageView(gui, decoder);
            if (args.length > 0) {
                gui.openFiles(Collections.singletonList(args[0]));
            }
        });
    }
}
