/*
 * Tests the viewer's search panel end to end. PDFBox builds a three-page PDF with known text, the
 * Swing viewer opens it, and toolbar command 13 places a ThumbnailPanel on the left of the split
 * pane. The search helper fills in the text field and the four option boxes, presses search, waits
 * until the search thread has finished, and then reads the page and text of each hit. The decoder,
 * panel and status reader are static and shared by all tests, so each search sets every option
 * itself. The -fx test swaps the panel for its own and puts the original back afterwards.
 */
package org.jpedal.examples.viewer.gui.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.jpedal.DecoderPane;
import org.jpedal.FxTestSupport;
import org.jpedal.PdfDecoderImpl;
import org.jpedal.display.javafx.FxPageDisplay;
import org.jpedal.examples.viewer.CommandHandler;
import org.jpedal.examples.viewer.Values;
import org.jpedal.examples.viewer.gui.Viewer;
import org.jpedal.examples.viewer.utils.PropertiesFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * V7: in the viewer, the toolbar's search command (13) puts the search panel beside the page; its listeners
 * search the decoder's document and show the hits. The panel's status line shows only the count and the
 * options label only '>': their words are hidden strings (ThumbnailLoader:90,97, PanelToggleListener:36-55).
 */
class ThumbnailPanelTest {

    /**
     * The Swing viewer's decoder, shared by all tests; some tests change its page and scale.
     */
    static PdfDecoderImpl decoder;

    /**
     * The panel that search works on; the -fx test points this at the other viewer's panel for the
     * length of that test.
     */
    static ThumbnailPanel panel;

    /**
     * Reads the first label of the frame's third content component, which is taken to be the
     * status line.
     */
    static java.util.function.Supplier<String> status;

    /**
     * The generated PDF, opened by both the Swing and the -fx viewer.
     */
    static File file;

    @BeforeAll
    static void open() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            // Three pages of two lines each; Zebra starts the first line of page 1 in capitals,
            // and zebra is in lower case on the second line of page 3, so the case and whole-word
            // options can be told apart.
            final String[][] lines = {{"The quick Zebra runs", "across the plain"}, {"Nothing to see", "on page two"}, {"Another line", "a zebra at the end"}};
            for (final String[] pageLines : lines) {
                final PDPage page = new PDPage(PDRectangle.A4);
                // Only the middle page is turned by 90 degrees, picked by comparing references, to
                // check that turned text is still found.
                page.setRotation(pageLines == lines[1] ? 90 : 0);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
                    // The first line starts at x=72, y=700; the second line sits 40 lower, with
                    // its baseline at 660, which the highlight check relies on.
                    cs.newLineAtOffset(72, 700);
                    cs.showText(pageLines[0]);
                    cs.newLineAtOffset(0, -40);
                    cs.showText(pageLines[1]);
                    cs.endText();
                }
            }
            doc.save(out);
        }
        // The bytes are written to a temp file because the viewer opens files by path.
        file = File.createTempFile("search", ".pdf");
        file.deleteOnExit();
        Files.write(file.toPath(), out.toByteArray());

        decoder = new PdfDecoderImpl(true);
        final Viewer gui = start(decoder, null);
        // Once command 13 has run, the search panel is the left component of the display split
        // pane.
        panel = (ThumbnailPanel) ((JSplitPane) gui.getDisplayPane()).getLeftComponent();
        status = () -> ((JLabel) ((JPanel) ((JFrame) SwingUtilities.getWindowAncestor(panel)).getContentPane().getComponent(2)).getComponent(0)).getText();
    }

    /**
     * the viewer joined as its start joins it (with the JavaFX decoder pane and page display as with -fx), the file
     * opened and the toolbar's search button pressed, which puts the search panel beside the page
     */
    static Viewer start(final PdfDecoderImpl decoder, final DecoderPane pane) throws Exception {
        final Values values = new Values();
        final File settings = File.createTempFile("viewer", ".properties");
        settings.deleteOnExit();
        final Viewer gui = new Viewer(decoder, values, new PropertiesFile(settings));
        // Commands drive the JavaFX pane when one is given, and the Swing decoder otherwise.
        final CommandHandler commands = new CommandHandler(values, gui, pane == null ? decoder : pane);
        // The Swing GUI is built on the event thread, and the test waits for it before anything
        // uses it.
        SwingUtilities.invokeAndWait(() -> gui.setupGUI(commands));
        if (pane != null) {
            // With a pane given, the JavaFX view is added after the Swing setup, and its
            // FxPageDisplay is created on the FX thread.
            gui.setupFX(pane);
            pane.setPages(FxTestSupport.onFx(() -> new FxPageDisplay(gui, pane)));
        }
        // The file is opened before the search command, so the panel has a document to search.
        commands.openFile(file.getPath());
        SwingUtilities.invokeAndWait(() -> commands.executeCommand(13, null));
        return gui;
    }

    /**
     * type the text, set the option boxes (whole words, match case, over line ends, whole document) and press search
     */
    static List<String> search(final String text, final boolean wholeWords, final boolean matchCase, final boolean overLines,
                               final boolean allPages) throws Exception {
        // All field changes and the click happen in one event-thread task, so the search starts
        // from a fully set form.
        SwingUtilities.invokeAndWait(() -> {
            panel.searchText.setText(text);
            ThumbnailPanel.getIsoBox(panel).setSelected(wholeWords);
            ThumbnailPanel.getMatchCaseBox(panel).setSelected(matchCase);
            ThumbnailPanel.getMultipleWordsBox(panel).setSelected(overLines);
            ThumbnailPanel.getAllPagesBox(panel).setSelected(allPages);
            panel.searchButton.doClick();
        });
        // the search thread still selects the first hit (and turns to its page) after it clears the flag
        while (panel.rebuilding || Thread.getAllStackTraces().values().stream().anyMatch(trace -> java.util.Arrays.stream(trace)
                .anyMatch(frame -> frame.getClassName().endsWith("ThumbnailLoader")))) {
            // The loop polls every 50 ms until the flag is clear and no thread has a
            // ThumbnailLoader frame on its stack; reading the hits sooner could catch a search
            // still in progress.
            Thread.sleep(50);
        }
        final List<String> hits = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // Each hit is written as its page from resultPages, a bar, and the list text, all read
            // on the event thread; resultPages is expected to match the list model index by index.
            for (int i = 0; i < panel.resultsList.getModel().getSize(); i++) {
                hits.add(panel.resultPages.get(i) + "|" + panel.resultsList.getModel().getElementAt(i));
            }
        });
        return hits;
    }

    @Test
    void searchListsHitsAndSelectingOneShowsItsPageHighlighted() throws Exception {
        // page 2 is turned (/Rotate 90): its text does not come apart with the default options
        assertEquals(List.of("2|2: Nothing to see"), search("nothing to", false, false, false, true));
        // Case is ignored by default, so Zebra and zebra both match, and the hits come in page
        // order.
        assertEquals(List.of("1|1: The quick Zebra runs", "3|3: a zebra at the end"), search("zebra", false, false, false, true));

        // Selecting the second hit turns the decoder to page 3 and highlights that hit's area.
        SwingUtilities.invokeAndWait(() -> panel.resultsList.setSelectedIndex(1));
        assertEquals(3, decoder.getPageNumber());
        // resultAreas holds one array of x, y, width and height boxes per hit; the first box of
        // hit 1 must equal page 3's only highlight.
        final int[] area = ((int[][]) panel.resultAreas.get(1))[0];
        assertEquals(List.of(new Rectangle(area[0], area[1], area[2], area[3])), decoder.getHighlights().getHighlights(3));
        // "a " in 24pt Helvetica from x=72 is 20 wide; the box holds the second line's baseline (660)
        assertEquals(true, area[0] >= 90 && area[0] <= 94 && area[1] < 660 && area[1] + area[3] > 670);
        // The status line follows the page turn and reports the last of the three pages.
        assertEquals(true, status.get().startsWith("Page 3 of 3"));
    }

    @Test
    void optionsNarrowTheSearch() throws Exception {
        // With match case on, only the capital Zebra on page 1 is found.
        assertEquals(List.of("1|1: The quick Zebra runs"), search("Zebra", false, true, false, true));
        assertEquals(List.of(), search("giraffe", false, false, false, true));
        // zeb matches inside both zebras; with whole words on, it matches nothing.
        assertEquals(2, search("zeb", false, false, false, true).size());
        assertEquals(List.of(), search("zeb", true, false, false, true));
    }

    @Test
    void optionsLabelTogglesTheOptions() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Two clicks: the first shows the advanced options and the second hides them again.
            for (final boolean expanded : new boolean[]{true, false}) {
                // A single synthetic click at 0,0 is dispatched straight to the label area while
                // on the event thread.
                panel.advancedArea.dispatchEvent(new java.awt.event.MouseEvent(panel.advancedArea, java.awt.event.MouseEvent.MOUSE_CLICKED,
                        0, 0, 1, 1, 1, false));
                assertEquals(expanded, ThumbnailPanel.getAdvancedPanel(panel).isVisible());
                // the label's words are hidden strings: only the '>' between them is left
                assertEquals(">", panel.advancedLabel.getText());
            }
        });
    }

    @Test
    void phraseOverALineEndOnlyWithThatOption() throws Exception {
        // The phrase spans the line break on page 1, so it is found only with the over-lines
        // option.
        assertEquals(List.of(), search("runs across", false, false, false, true));
        assertEquals(List.of("1|1: The quick Zebra runs"), search("runs across", false, false, true, true));
        // A hit that crosses the line end has two boxes, one on each line.
        assertEquals(2, ((int[][]) panel.resultAreas.get(0)).length);
    }

    @Test
    void singlePageAndAreaSearch() throws Exception {
        // Page 3 becomes the current page at scale 1; with the all-pages box off, only that page
        // is searched.
        SwingUtilities.invokeAndWait(() -> decoder.setPageParameters(1, 3));
        assertEquals(List.of("3|3: a zebra at the end"), search("zebra", false, false, false, false));

        // the part of page 1 in view: its top at 1.5 times the size, then its bottom
        SwingUtilities.invokeAndWait(() -> {
            // This box selects searching only the part of the page in view.
            ThumbnailPanel.getThumbnailsBox(panel).setSelected(true);
            decoder.setPageParameters(1.5f, 1);
            // Laying out the parent and scrolling to the top corner puts the top of page 1, at 1.5
            // times, in view.
            decoder.getParent().doLayout();
            decoder.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
        });
        assertEquals(List.of("1|1: The quick Zebra runs"), search("zebra", false, false, false, true));
        // Scrolled to the bottom, page 1's text near the top is out of view, so nothing is found.
        SwingUtilities.invokeAndWait(() -> decoder.scrollRectToVisible(new Rectangle(0, decoder.getHeight() - 1, 1, 1)));
        assertEquals(List.of(), search("zebra", false, false, false, true));
        // The box is cleared again because the panel is shared with the other tests.
        SwingUtilities.invokeAndWait(() -> ThumbnailPanel.getThumbnailsBox(panel).setSelected(false));
    }

    /**
     * V4/V7 with -fx: the search panel drives the JavaFX decoder pane; its view shows the chosen hit's page highlighted,
     * and a search by area takes the part of the page in that view
     */
    @Test
    @org.junit.jupiter.api.Timeout(60)
    void fxStartShowsTheChosenHitHighlighted() throws Exception {
        // The FX toolkit is started and a second viewer is built on its own decoder, with a
        // DecoderPane as in the -fx start.
        FxTestSupport.startFx();
        final PdfDecoderImpl fxDecoder = new PdfDecoderImpl(true);
        final Viewer fx = start(fxDecoder, new DecoderPane(fxDecoder));
        // The Swing panel is kept so the finally block can put it back for the other tests.
        final ThumbnailPanel swingPanel = panel;
        panel = (ThumbnailPanel) ((JSplitPane) fx.getDisplayPane()).getLeftComponent();
        try {
            search("zebra", false, false, false, true);
            SwingUtilities.invokeAndWait(() -> panel.resultsList.setSelectedIndex(1));
            final int[] area = ((int[][]) panel.resultAreas.get(1))[0];
            // The centre of the hit box is mapped through the decoder's transform to pixel
            // coordinates in the FX view's image.
            final Point2D p = fxDecoder.getTransform(area).transform(new Point2D.Double(area[0] + area[2] / 2.0, area[1] + area[3] / 2.0), null);
            // The pixel is read from the ImageView inside the ScrollPane, which is the first child
            // of the split pane's second item.
            final Color c = FxTestSupport.onFx(() -> ((ImageView) ((ScrollPane) ((Region) fx.getSplitPane().getItems().get(1))
                    .getChildrenUnmodifiable().get(0)).getContent()).getImage().getPixelReader().getColor((int) p.getX(), (int) p.getY()));
            // Yellow is high in red and low in blue; a red-minus-blue value above 0.3 rules out
            // white paper and black text, where it is 0.
            assertTrue(c.getRed() - c.getBlue() > 0.3, "yellow over the hit on page 3: " + c);

            // "Area in view only": the part of page 3 in the JavaFX view, zoomed in, at its top, then its bottom
            final ScrollPane scroll = FxTestSupport.onFx(() -> (ScrollPane) ((Region) fx.getSplitPane().getItems().get(1)).getChildrenUnmodifiable().get(0));
            SwingUtilities.invokeAndWait(() -> ThumbnailPanel.getThumbnailsBox(panel).setSelected(true));
            // At 1.5 times, page 3 is taller than the view, so the top and bottom views hold
            // different text.
            panel.decodePdf.setPageScaling(1.5f, 3);
            for (final double v : new double[]{0, 1}) {
                // A vvalue of 0 scrolls to the top, where the zebra line is; a vvalue of 1 scrolls
                // to the bottom, where that line is out of view.
                FxTestSupport.onFx(() -> { scroll.setVvalue(v); return v; });
                assertEquals(v == 0 ? List.of("3|3: a zebra at the end") : List.of(), search("zebra", false, false, false, true));
                // After each search, the button shows Search again.
                assertEquals("Search", panel.searchButton.getText());
            }
        } finally {
            panel = swingPanel;
            // The -fx viewer's window is disposed on the event thread, so it does not stay open
            // after the test.
            SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor((JSplitPane) fx.getDisplayPane()).dispose());
        }
    }
}
