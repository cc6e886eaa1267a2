/*
 * Joins a real Viewer, DecoderPane and FxPageDisplay the way the viewer's JavaFX mode does, and
 * checks that the displayed Image follows page changes and zoom. A second test checks that
 * FxBufferedDisplay decodes each page only once and stacks the pages vertically with a gap of 10.
 * Swing setup runs on the event dispatch thread through invokeAndWait, and JavaFX node access runs
 * through FxTestSupport.onFx, so each toolkit is touched only on its own thread.
 */
package org.jpedal.display.javafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

import javax.swing.SwingUtilities;

import org.jpedal.DecoderPane;
import org.jpedal.FxTestSupport;
import org.jpedal.PdfDecoderImpl;
import org.jpedal.PdfDecoderImplTest;
import org.jpedal.examples.viewer.CommandHandler;
import org.jpedal.examples.viewer.Values;
import org.jpedal.examples.viewer.gui.Viewer;
import org.jpedal.examples.viewer.utils.PropertiesFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * V4 (J4): the viewer joined as its -fx start joins it (window, JavaFX side, FxPageDisplay over
 * the decoder pane), pages turned by the Next command, zoom kept in step. V5 (J5): the buffered display decodes each
 * page once into the decoder pane and lays the pages out one under the other.
 * The page with the black box (page 1) is 200x100; page 2 is turned 90 degrees (100x200).
 */
class FxPageDisplayTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void fx() {
        // Runs once before any test, so the toolkit is up before the first onFx call.
        FxTestSupport.startFx();
    }

    private File pdf() throws Exception {
        final File file = dir.resolve("three.pdf").toFile();
        Files.write(file.toPath(), PdfDecoderImplTest.makePdf(null));
        return file;
    }

    private static Image shown(final FxPageDisplay display) throws Exception {
        // This assumes the view's first child is a ScrollPane whose content is an ImageView; any
        // other layout throws ClassCastException. The image is read on the FX thread.
        return FxTestSupport.onFx(() -> ((ImageView) ((ScrollPane) display.view.getChildrenUnmodifiable().get(0)).getContent()).getImage());
    }

    @Test
    void viewerWithFxDisplayShowsPageOneThenPageTwo() throws Exception {
        final PdfDecoderImpl decoder = new PdfDecoderImpl(true);
        final DecoderPane pane = new DecoderPane(decoder);
        final Values values = new Values();
        final Viewer gui = new Viewer(decoder, values, new PropertiesFile(dir.resolve("v.properties").toFile()));
        final CommandHandler commands = new CommandHandler(values, gui, pane);
        SwingUtilities.invokeAndWait(() -> {
            gui.setupGUI(commands);
            gui.setupFX(pane);
        });
        try {
            // The display builds JavaFX nodes, so it is constructed on the FX thread.
            final FxPageDisplay display = FxTestSupport.onFx(() -> new FxPageDisplay(gui, pane));
            pane.setPages(display);
            FxTestSupport.onFx(() -> {
                // display.view takes the second slot of the split pane, and the decoder pane is
                // removed from it until dispose puts it back.
                assertSame(display.view, gui.getSplitPane().getItems().get(1));
                assertFalse(gui.getSplitPane().getItems().contains(pane));
                return null;
            });

            commands.openFile(pdf().getPath());
            final Image first = shown(display);
            assertNotNull(first);
            // Page 1 is 200x100, so the width-to-height ratio is 2.0 within 0.05. The pixel 2 from
            // the left and 3 above the bottom lies inside the black box.
            assertEquals(2.0, first.getWidth() / first.getHeight(), 0.05);
            assertEquals(Color.BLACK, first.getPixelReader().getColor(2, (int) first.getHeight() - 3));

            // Command 57 moves to the next page, which the current page of 2 confirms. Commands
            // run on the event dispatch thread, hence invokeAndWait.
            SwingUtilities.invokeAndWait(() -> commands.executeCommand(57, null));
            final Image second = shown(display);
            assertEquals(2, values.getCurrentPage());
            // Page 2 is turned, so its image is half as wide as it is tall.
            assertEquals(0.5, second.getWidth() / second.getHeight(), 0.05);

            final float scaling = pane.getScaling();
            // Command 6 multiplies the zoom by 1.25. The view's zoom property and the width of the
            // shown image must both follow, the width within one pixel.
            SwingUtilities.invokeAndWait(() -> commands.executeCommand(6, null));
            assertEquals(scaling * 1.25, display.view.zoomProperty().get(), 0.001, "the view follows the decoder's zoom");
            assertEquals(second.getWidth() * 1.25, shown(display).getWidth(), 1);

            FxTestSupport.onFx(() -> {
                // Disposing the display returns the decoder pane to the split pane.
                display.dispose();
                assertTrue(gui.getSplitPane().getItems().contains(pane));
                return null;
            });
        } finally {
            // Runs even when an assertion fails, so the viewer window never outlives this test.
            SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor((java.awt.Component) gui.getDisplayPane()).dispose());
        }
    }

    @Test
    void bufferedDisplayDecodesEachPageOnceAndStacksThem() throws Exception {
        final PdfDecoderImpl decoder = new PdfDecoderImpl(false);
        final DecoderPane pane = new DecoderPane(decoder);
        pane.openFile(pdf().getPath());
        // Only the decoder pane is supplied; every other argument is null or 0.
        final FxBufferedDisplay display = new FxBufferedDisplay(null, pane, null, null, null, null, 0, null, null, null, null);

        display.renderPage(1, 0, 0);
        display.renderPage(2, 0, 0);
        // After rendering page 1 and then page 2, the decoder's current page is 2. Rendering page
        // 1 again leaves it at 2, which shows page 1 was served without a new decode.
        assertEquals(2, decoder.getPageNumber());
        display.renderPage(1, 0, 0);
        assertEquals(2, decoder.getPageNumber(), "page 1 is not decoded again");

        FxTestSupport.onFx(() -> {
            assertEquals(2, pane.getChildren().size());
            // The second child starts at page 1's height of 100 plus the gap of 10.
            assertEquals(100 + 10, pane.getChildren().get(1).getLayoutY(), 0.5);
            // The preferred height is 100 + 10 + 200 + 10 = 320, with the turned page 2 being 200
            // tall and a gap following each page.
            assertEquals(100 + 10 + 200 + 10, pane.getPrefHeight(), 0.5);
            return null;
        });
    }
}
