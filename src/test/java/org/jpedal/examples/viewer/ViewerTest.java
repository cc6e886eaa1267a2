/*
 * Starts the viewer through Viewer.main with the three-page test PDF and drives it like a user: it
 * presses toolbar buttons found by id, picks a file in the Open dialog, and clicks the status
 * bar's link panel. The helpers search live window trees for components and poll until the
 * viewer's asynchronous work produces them. Each test begins with start(), which also dismisses
 * the error dialog raised at start-up, and windows opened during a test are disposed after it.
 */
package org.jpedal.examples.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jpedal.PdfDecoderImpl;
import org.jpedal.PdfDecoderImplTest;
import org.jpedal.examples.viewer.gui.swing.SwingButton;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * V0/V3/V6/V8 (issue 5): the viewer started as a user would, under Xvfb.
 * SwingPageView cannot install itself: its BorderLayout constraint is a hidden string (""), so the
 * add at SwingPageView.java:54 throws, the view shows its error and closes itself; the decoder panel
 * shows the page.
 */
class ViewerTest {

    @TempDir
    Path dir;

    /**
     * JUnit creates a new instance per test, so this lists the windows that were open before each
     * test.
     */
    private final List<Window> before = new ArrayList<>(List.of(Window.getWindows()));

    @AfterEach
    void closeWindows() throws Exception {
        // Runs on the event dispatch thread and disposes only windows missing from the snapshot,
        // so earlier ones survive.
        SwingUtilities.invokeAndWait(() -> {
            for (final Window w : Window.getWindows()) {
                if (!before.contains(w)) {
                    w.dispose();
                }
            }
        });
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), and returns the first non-null value.
     * A probe for a boolean condition returns null while the condition is false. A timeout throws
     * AssertionError, which fails the test.
     */
    private static <T> T waitFor(final Supplier<T> probe) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            final T value = probe.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Searches depth-first and returns the first match in component order; a container that itself
     * matches is not searched inside.
     */
    private static <T extends Component> T find(final Container root, final Class<T> type) {
        for (final Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                final T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only showing windows are searched, so disposed or hidden dialogs are never matched.
     */
    private static <T extends Component> T inWindows(final Class<T> type) {
        for (final Window w : Window.getWindows()) {
            final T found = w.isShowing() ? find(w, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Collects every component of each showing window and returns the first SwingButton with that
     * id. It returns null when there is none, so callers that chain on the result then throw
     * NullPointerException.
     */
    private static SwingButton button(final int id) {
        for (final Window w : Window.getWindows()) {
            final List<Component> all = new ArrayList<>();
            if (w.isShowing()) {
                collect(w, all);
            }
            for (final Component c : all) {
                if (c instanceof SwingButton && ((SwingButton) c).getID() == id) {
                    return (SwingButton) c;
                }
            }
        }
        return null;
    }

    /**
     * Adds each component before its children, so the list covers the whole tree in pre-order.
     */
    private static void collect(final Container root, final List<Component> all) {
        for (final Component c : root.getComponents()) {
            all.add(c);
            if (c instanceof Container) {
                collect((Container) c, all);
            }
        }
    }

    /** the showing option pane dialog, closed, and its message */
    private static String closeOptionPane() throws Exception {
        final JOptionPane pane = waitFor(() -> inWindows(JOptionPane.class));
        // String.valueOf turns a null message into "null".
        final String message = String.valueOf(pane.getMessage());
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        return message;
    }

    private PdfDecoderImpl start() throws Exception {
        final File pdf = dir.resolve("three.pdf").toFile();
        Files.write(pdf.toPath(), PdfDecoderImplTest.makePdf(null));
        // user.home points at the temporary directory during start-up, so anything the viewer
        // resolves from it lands there. The finally block restores it even if start-up fails.
        final String home = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
        try {
            Viewer.main(new String[]{pdf.getPath()});
            // Start-up raises an option pane whose message must contain "unknown constraint". It
            // is closed here so later waits for option panes do not find it.
            assertTrue(closeOptionPane().contains("unknown constraint"));
        } finally {
            System.setProperty("user.home", home);
        }
        final PdfDecoderImpl decoder = waitFor(() -> inWindows(PdfDecoderImpl.class));
        // The decoder counts as ready once it is open and has a positive preferred width.
        waitFor(() -> decoder.isOpen() && decoder.getPreferredSize().width > 0 ? decoder : null);
        return decoder;
    }

    @Test
    void startShowsPageOneAndNextButtonTurnsThePage() throws Exception {
        final PdfDecoderImpl decoder = start();
        assertEquals(1, decoder.getPageNumber());
        // Button 58 is disabled on page 1 and enabled once button 57 has moved to page 2.
        assertFalse(button(58).isEnabled());

        SwingUtilities.invokeAndWait(() -> button(57).doClick());
        assertEquals(2, decoder.getPageNumber());
        assertTrue(button(58).isEnabled());

        final float scaling = decoder.getScaling();
        // Button 6 multiplies the scaling by 1.25, and button 51 sets the display rotation to 90.
        SwingUtilities.invokeAndWait(() -> button(6).doClick());
        assertEquals(scaling * 1.25f, decoder.getScaling(), 0.001f);
        SwingUtilities.invokeAndWait(() -> button(51).doClick());
        assertEquals(90, decoder.getDisplayRotation());

        // Button 60 jumps to page 3, the last page, after which button 57 is disabled.
        SwingUtilities.invokeAndWait(() -> button(60).doClick());
        assertEquals(3, decoder.getPageNumber());
        assertFalse(button(57).isEnabled());
    }

    /** V8: a file that is not a PDF, opened through the Open button, gives an error and its frame closes */
    @Test
    void notAPdfShowsTheErrorAndClosesItsFrame() throws Exception {
        start();
        final File bad = dir.resolve("bad.pdf").toFile();
        Files.writeString(bad.toPath(), "not a pdf");

        // invokeLater returns at once, so this thread can go on to find and drive the file chooser
        // that the click opens.
        SwingUtilities.invokeLater(() -> button(1).doClick());
        final JFileChooser chooser = waitFor(() -> inWindows(JFileChooser.class));
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(bad);
            chooser.approveSelection();
        });
        // The error dialog must be dismissed; its message is not checked here.
        closeOptionPane();

        final JDesktopPane desktop = inWindows(JDesktopPane.class);
        // The test passes once the desktop has no internal frames left.
        waitFor(() -> desktop.getAllFrames().length == 0 ? desktop : null);
    }

    /**
     * V9: a click on the status bar's link panel hands the address to the desktop's browser; the
     * address is a hidden string (PanelLinkMouseListener.java:39), so the launch fails and the
     * window shows its (hidden, empty) message
     */
    @Test
    void linkPanelClickWithHiddenAddressShowsTheMessage() throws Exception {
        start();
        final List<Component> all = new ArrayList<>();
        // Collects every component in the main window, found as the ancestor of the desktop pane.
        collect(SwingUtilities.getWindowAncestor(inWindows(JDesktopPane.class)), all);
        for (final Component c : all) {
            for (final java.awt.event.MouseListener l : c.getMouseListeners()) {
                // The listener is matched by its simple class name. It is called with a null
                // event, so this relies on it not reading the event.
                if (l.getClass().getSimpleName().equals("PanelLinkMouseListener")) {
                    SwingUtilities.invokeLater(() -> l.mouseClicked(null));
                }
            }
        }
        // The dialog's message must be the empty string.
        assertEquals("", closeOptionPane());
    }
}
