/*
 * Entry point. With -fx as the first argument it starts the JavaFX toolkit and drops the flag,
 * then builds everything on the Swing event thread: settings file, state, decoder, main window and
 * command handler. In FX mode the decoder is wrapped in a DecoderPane, and the page display, first
 * file and tip dialog are set up on the FX thread. Otherwise a SwingPageView is made and the file
 * is opened at once. Only the first file name is opened.
 */
package org.jpedal.examples.viewer;

import java.io.File;
import java.util.Collections;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

import org.jpedal.DecoderPane;
import org.jpedal.PdfDecoder;
import org.jpedal.PdfDecoderImpl;
import org.jpedal.display.javafx.FxPageDisplay;
import org.jpedal.display.swing.SwingPageView;
import org.jpedal.examples.viewer.commands.javafx.RandomTipDialog;
import org.jpedal.examples.viewer.objects.ObjectAccessor;
import org.jpedal.examples.viewer.utils.PropertiesFile;
import org.jpedal.external.ObjectStore;

/**
 * Starts the viewer: the main window over a decoder, the page view, and the PDF named in the
 * first argument, if any. Settings are kept in .viewer.properties in the user's home folder.
 * With -fx before the file the pages show in the JavaFX page display, and the tip dialog opens.
 */
public class Viewer {

    public static void main(String[] args) {
        // The flag counts only in first place; -fx anywhere else is taken as a file name.
        final boolean fx = args.length > 0 && "-fx".equals(args[0]);
        if (fx) {
            // the JavaFX toolkit must run before the FX classes (RandomTipDialog) load
            Platform.startup(() -> { });
            // Drops the flag, so ["-fx", "a.pdf"] becomes ["a.pdf"].
            args = java.util.Arrays.copyOfRange(args, 1, args.length);
        }
        // Copied to a final local so the lambdas can use the reassigned array.
        final String[] files = args;
        // Swing components are built on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            final PropertiesFile properties = new PropertiesFile(new File(System.getProperty("user.home"), ".viewer.properties"));
            final Values values = new Values();
            final PdfDecoderImpl decoder = new PdfDecoderImpl(true);
            final org.jpedal.examples.viewer.gui.Viewer gui = new org.jpedal.examples.viewer.gui.Viewer(decoder, values, properties);
            // In FX mode commands go to the wrapped decoder, while the GUI keeps the unwrapped
            // one.
            final PdfDecoder shown = fx ? new DecoderPane(decoder) : decoder;
            final CommandHandler commands = new CommandHandler(values, gui, shown);
            gui.setupGUI(commands);
            final ObjectStore store = new ObjectStore();
            // These keys must match those used by the code that reads this store.
            store.setValue(new ObjectAccessor(), 39);
            store.setValue(gui, 33);
            // Deferred so that the file opens only after the page display exists.
            final Runnable open = () -> {
                if (files.length > 0) {
                    gui.openFiles(Collections.singletonList(files[0]));
                }
            };
            if (fx) {
                gui.setupFX((DecoderPane) shown);
                // The FX page display is made on the FX thread, and the file opens only after it
                // has been set.
                Platform.runLater(() -> {
                    ((DecoderPane) shown).setPages(new FxPageDisplay(gui, shown));
                    open.run();
                    RandomTipDialog.open(null, gui, properties);
                });
            } else {
                // The Swing page view is made before the file opens; the instance is not kept
                // here.
                new SwingPageView(gui, decoder);
                open.run();
            }
        });
    }
}
