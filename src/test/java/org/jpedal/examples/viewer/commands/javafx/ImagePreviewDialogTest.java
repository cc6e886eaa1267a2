/*
 * Tests ImagePreviewDialog.showPreview, called on the FX thread. With a document open, it must
 * show an FXDialog sized to the page image, and either of its two buttons must close it. With no
 * document open, no dialog appears. showPreview returns nothing, so the showing helper finds the
 * dialog by searching all open windows.
 */
package org.jpedal.examples.viewer.commands.javafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.stage.Window;

import org.jpedal.DecoderPane;
import org.jpedal.FxTestSupport;
import org.jpedal.PdfDecoderImpl;
import org.jpedal.PdfDecoderImplTest;
import org.jpedal.examples.viewer.Values;
import org.jpedal.examples.viewer.gui.javafx.dialog.FXDialog;
import org.jpedal.gui.GuiHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** V10 (J10): the preview dialog shows the page the user is on (200x100) and closes on either
 *  button. The button texts are hidden (""). */
class ImagePreviewDialogTest {

    @BeforeAll
    static void fx() {
        FxTestSupport.startFx();
    }

    /**
     * Returns the first FXDialog that is showing, or null if none is; with several showing, the
     * order of Window.getWindows decides which one is returned.
     */
    private static FXDialog showing() {
        for (final Window w : Window.getWindows()) {
            if (w instanceof FXDialog && w.isShowing()) {
                return (FXDialog) w;
            }
        }
        return null;
    }

    @Test
    void opensOnThePageImageAndClosesOnConfirmAndOnCancel() throws Exception {
        final DecoderPane pane = new DecoderPane(new PdfDecoderImpl(false));
        pane.openFile(PdfDecoderImplTest.makePdf(null));
        // The recording GUI answers getValues with a fresh Values object; every other call is only
        // logged into the throwaway list.
        final GuiHandler gui = FxTestSupport.recordingGui(new ArrayList<>(), Map.of("getValues", new Values()));

        // The loop runs once per button, index 0 and then 1, and opens a new dialog each round so
        // both close paths are checked.
        for (int button = 0; button < 2; button++) {
            // An effectively final copy of the loop index, so the lambda below can use it.
            final int pressed = button;
            // showPreview and the window lookup run in one FX task, so the dialog is found before
            // any other FX work can run.
            final FXDialog dialog = FxTestSupport.onFx(() -> {
                ImagePreviewDialog.showPreview(null, gui, pane);
                return showing();
            });
            assertEquals(200, ImagePreviewDialog.getImage().getWidth());
            // The dialog width is a double, so it is compared within one pixel of the image width
            // of 200.
            assertEquals(200, dialog.getWidth(), 1);
            FxTestSupport.onFx(() -> {
                // The second child of the scene root is taken to be the button row; a change in
                // the dialog's layout breaks these casts.
                final HBox buttons = (HBox) dialog.getScene().getRoot().getChildrenUnmodifiable().get(1);
                assertEquals("", ((Button) buttons.getChildren().get(pressed)).getText());
                ((Button) buttons.getChildren().get(pressed)).fire();
                return null;
            });
            // isShowing is read after the FX task has returned, so the close triggered by fire has
            // already run.
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    void noOpenFileNoDialog() throws Exception {
        final DecoderPane pane = new DecoderPane(new PdfDecoderImpl(false));
        final GuiHandler gui = FxTestSupport.recordingGui(new ArrayList<>(), Map.of("getValues", new Values()));
        // No file is opened on this pane, so showPreview must return without showing any dialog.
        assertTrue(FxTestSupport.onFx(() -> {
            ImagePreviewDialog.showPreview(null, gui, pane);
            return showing() == null;
        }));
    }
}
