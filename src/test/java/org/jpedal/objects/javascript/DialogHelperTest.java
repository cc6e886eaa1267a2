/*
 * Drives the JavaScript host dialogs from a pool thread and answers them from the test thread.
 * Each dialog call blocks until answered, so it runs in CompletableFuture.supplyAsync while
 * waitForDialog polls the open windows for the showing JDialog. The answer is then set on its
 * JOptionPane on the Swing event thread, and the future yields the number the helper returns for
 * that button.
 */
package org.jpedal.objects.javascript;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * J20: the JavaScript host dialogs (run under Xvfb)
 */
class DialogHelperTest {

    /** the showing option pane's dialog, once it is up */
    private static JDialog waitForDialog() throws InterruptedException {
        // Polls up to 100 times with 100 ms between, about ten seconds, and takes the first
        // showing JDialog of any kind, so an earlier dialog left open would be picked up instead.
        for (int n = 0; n < 100; n++) {
            for (final Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    private static JOptionPane pane(final JDialog dialog) {
        // Relies on the option pane being the first component of the dialog's content pane.
        return (JOptionPane) dialog.getContentPane().getComponent(0);
    }

    @Test
    void confirmDialogAnswered() throws Exception {
        // With arguments 2 and 1 the OK answer is asserted to come back as 1; the second call,
        // with 0 and 3, returns 3 on No.
        final CompletableFuture<Integer> result = CompletableFuture.supplyAsync(() -> DialogHelper.showConfirmDialog("Delete page?", 2, 1, null));
        final JDialog dialog = waitForDialog();
        //the default title is hidden (strings[47] is ""), so the dialog shows none
        assertEquals("", dialog.getTitle());
        assertEquals("Delete page?", pane(dialog).getMessage());
        assertEquals(JOptionPane.OK_CANCEL_OPTION, pane(dialog).getOptionType());
        assertEquals(JOptionPane.QUESTION_MESSAGE, pane(dialog).getMessageType());
        // Setting the pane's value closes its dialog and releases the blocked call; invokeAndWait
        // does it on the event thread.
        SwingUtilities.invokeAndWait(() -> pane(dialog).setValue(JOptionPane.OK_OPTION));
        // get waits at most 10 seconds, so a dialog that never closes fails the test rather than
        // hanging it.
        assertEquals(1, result.get(10, TimeUnit.SECONDS));

        //cancel, with a title given
        final CompletableFuture<Integer> cancelled = CompletableFuture.supplyAsync(() -> DialogHelper.showConfirmDialog("Go on?", 0, 3, "Viewer"));
        final JDialog second = waitForDialog();
        assertEquals("Viewer", second.getTitle());
        SwingUtilities.invokeAndWait(() -> pane(second).setValue(JOptionPane.NO_OPTION));
        assertEquals(3, cancelled.get(10, TimeUnit.SECONDS));
    }

    @Test
    void messageAndInputDialogStops() {
        //the class loads and picks its message through ParserOptions' flags (all texts hidden, so "")
        assertEquals("", new DialogHelper().message);
        //the input dialog lays out its label under a hidden BorderLayout constraint (""), which
        //BorderLayout refuses: no input dialog can be shown (DialogHelper.java:796)
        assertThrows(IllegalArgumentException.class, () -> DialogHelper.showInputDialog("Name?", "T", "x", false, null));
    }

    @Test
    void malformedLinkOpensNothingAndReturns() {
        // The spaces make the URL malformed; openBrowser must still return without throwing.
        assertDoesNotThrow(() -> DialogHelper.openBrowser("http://exa mple.com/a b"));
    }
}
