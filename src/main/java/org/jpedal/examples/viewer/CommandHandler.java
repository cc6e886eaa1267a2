/*
 * Turns the viewer's numeric command IDs into actions on the decoder and the GUI: opening files,
 * moving between pages, zooming in steps of 1.25 or to fit, turning the page, showing the search
 * panel and printing. Every page move goes through changePage, which checks bounds and raises the
 * processing flag while the decoder redraws. Zoom and page changes end with updatePageControls.
 * openFile is the loading step: it records the file, opens it, resets page and rotation, and shows
 * page 1.
 */
package org.jpedal.examples.viewer;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import org.jpedal.PdfDecoder;
import org.jpedal.exception.PdfException;
import org.jpedal.examples.viewer.gui.Viewer;
import org.jpedal.examples.viewer.gui.generic.ActionRunner;
import org.jpedal.examples.viewer.gui.swing.ThumbnailPanel;
import org.jpedal.examples.viewer.utils.PrintController;
import org.jpedal.objects.GraphicsStateParams;

/**
 * Carries out the viewer's commands by button ID, and opens files for FileOpenTask.
 */
public class CommandHandler implements ActionRunner {

    private final Values values;

    private final Viewer gui;

    private final PdfDecoder decoder;

    /**
     * Created on first use and reused afterwards, so the same panel comes back each time.
     */
    private ThumbnailPanel searchPanel;

    public CommandHandler(final Values values, final Viewer gui, final PdfDecoder decoder) {
        this.values = values;
        this.gui = gui;
        this.decoder = decoder;
    }

    /**
     * args: for open (1) the file names, for go to (61) the page number; null asks the user
     */
    @Override
    public Object executeCommand(final int commandID, final Object[] args) {
        // Unknown IDs reach default and do nothing; every command returns null.
        switch (commandID) {
            case 1:
                open(args);
                break;
            case 57:
                // Next and previous rely on changePage to drop moves past the last page or before
                // page 1.
                changePage(values.getCurrentPage() + 1);
                break;
            case 58:
                changePage(values.getCurrentPage() - 1);
                break;
            case 59:
                changePage(1);
                break;
            case 60:
                changePage(values.getPageCount());
                break;
            case 61:
                // With no args the user is asked in a dialog. A cancelled dialog returns null,
                // which String.valueOf turns into "null"; that fails to parse, so the page stays.
                final Object page = args != null ? args[0] : JOptionPane.showInputDialog(gui.getScrollPane(), "Page");
                try {
                    // Surrounding whitespace is trimmed, so " 12 " goes to page 12; out-of-range
                    // numbers are then dropped by changePage.
                    changePage(Integer.parseInt(String.valueOf(page).trim()));
                } catch (final NumberFormatException e) {
                    // not a page number: stay
                }
                break;
            case 6:
                // Zooms in and out by 1.25: from 1.0, zoom in gives 1.25 and zoom out gives 0.8.
                setScaling(decoder.getScaling() * 1.25f);
                break;
            case 10:
                setScaling(decoder.getScaling() / 1.25f);
                break;
            case 9:
                setScaling(fitScaling());
                break;
            case 50:
                // Turns are relative to the current display rotation.
                rotate(-90);
                break;
            case 51:
                rotate(90);
                break;
            case 52:
                rotate(180);
                break;
            case 13:
                showSearchPanel();
                break;
            case 14:
                // Printing is skipped while no file is open.
                if (decoder.isOpen()) {
                    new PrintController().print(gui.getDecoder(), gui, null, null);
                }
                break;
            default:
                // thumbnails (12), search result moves (18, 19), cursor modes (53-55) and help (29) are carried out by the classes that do them
                break;
        }
        return null;
    }

    /**
     * put the search panel at the left of the page view
     */
    private void showSearchPanel() {
        if (searchPanel == null) {
            searchPanel = new ThumbnailPanel(gui, decoder);
        }
        // Assumes the display pane is a JSplitPane.
        final JSplitPane pane = (JSplitPane) gui.getDisplayPane();
        // Sets the panel only when it is not already there, so repeated commands keep the user's
        // divider position.
        if (pane.getLeftComponent() != searchPanel) {
            pane.setLeftComponent(searchPanel);
            // Widens the divider to the panel's preferred width but never narrows it: a divider at
            // 150 with preferred width 200 moves to 200, while one at 300 stays at 300.
            pane.setDividerLocation(Math.max(pane.getDividerLocation(), searchPanel.getPreferredSize().width));
        }
    }

    private void open(final Object[] args) {
        final List<String> files = new ArrayList<>();
        // Given args become file names through String.valueOf; without args, a chooser asks for
        // one file.
        if (args != null) {
            for (final Object file : args) {
                files.add(String.valueOf(file));
            }
        } else {
            final JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(gui.getScrollPane()) == JFileChooser.APPROVE_OPTION) {
                files.add(chooser.getSelectedFile().getPath());
            }
        }
        // Nothing is opened if the chooser was cancelled.
        if (!files.isEmpty()) {
            gui.openFiles(files);
        }
    }

    /**
     * open a file in the decoder and show its first page (the loader of FileOpenTask)
     */
    public void openFile(final String fileName) throws Exception {
        // The name and the page frame are set before opening, so both are already in place if
        // opening then throws.
        values.setFileName(fileName);
        gui.showPageFrame(fileName);
        decoder.openFile(fileName);
        // A file that opens but cannot be viewed ends the load with a PdfException.
        if (!decoder.isFileViewable()) {
            throw new PdfException("Encrypted file: " + fileName);
        }
        values.setPageCount(decoder.getPageCount());
        // Set to 0 so that the final changePage(1) is not skipped as a move to the page already
        // shown.
        values.setCurrentPage(0);
        // Resets the rotation, so an angle set for an earlier file does not carry over.
        decoder.setDisplayRotation(0);
        if (gui.isScaleToFit()) {
            // The fit is worked out for page 1 before that page is shown.
            decoder.setPageScaling(fitScaling(1), 1);
        }
        changePage(1);
    }

    private void changePage(final int page) {
        // Ignores the move when no file is open, when the page is outside 1..pageCount, or when it
        // is the page already shown; for example, next on the last of 10 pages asks for 11 and is
        // dropped.
        if (!decoder.isOpen() || page < 1 || page > values.getPageCount() || page == values.getCurrentPage()) {
            return;
        }
        // The flag is static and shared by all Values; the finally block clears it even when
        // decoding throws.
        Values.setProcessing(true);
        try {
            decoder.setPageParameters(decoder.getScaling(), page);
            // The current page changes only after setPageParameters returns; a throw leaves it
            // unchanged.
            values.setCurrentPage(page);
        } finally {
            Values.setProcessing(false);
        }
        gui.updatePageControls();
    }

    private void setScaling(final float scaling) {
        if (decoder.isOpen()) {
            // Keeps the current page while the scale changes.
            decoder.setPageScaling(scaling, values.getCurrentPage());
            gui.updatePageControls();
        }
    }

    private void rotate(final int degrees) {
        if (decoder.isOpen()) {
            // The angle is added without wrapping, so turning right four times from 0 gives 360.
            decoder.setDisplayRotation(decoder.getDisplayRotation() + degrees);
            // Refreshed after the angle is set, so the redraw uses the new angle.
            decoder.getPages().refreshDisplay();
        }
    }

    private float fitScaling() {
        return fitScaling(values.getCurrentPage());
    }

    /**
     * scaling at which the page, as turned, fits the visible part of the page pane
     */
    private float fitScaling(final int page) {
        final GraphicsStateParams data = decoder.getPdfPageData();
        final Dimension view = gui.getScrollPane().getViewport().getExtentSize();
        // Page rotation plus display rotation decides whether width and height swap: 90 plus 0
        // gives a quotient of 1, which is odd, so the page is turned; 90 plus 90 gives 2, so it is
        // not.
        final boolean turned = ((data.getRotation(page) + decoder.getDisplayRotation()) / 90) % 2 == 1;
        final float w = turned ? data.getPageHeight(page) : data.getPageWidth(page);
        final float h = turned ? data.getPageWidth(page) : data.getPageHeight(page);
        // With no page size or no visible area yet, keeps the current scaling instead of dividing
        // by zero.
        if (w <= 0 || h <= 0 || view.width <= 0 || view.height <= 0) {
            return decoder.getScaling();
        }
        // The smaller ratio fits both sides. A 612 by 792 page that is turned gives w 792 and h
        // 612; in an 800 by 600 view that is min(1.01, 0.98), so 0.98.
        return Math.min(view.width / w, view.height / h);
    }
}
