/*
 * Search panel for the viewer. The same SearchOptionsListener is attached to the text field and
 * the button. startSearch resets the shared result state and runs a ThumbnailLoader on a new
 * thread, while searchPage and searchPageArea are the per-page entry points. Each page is read
 * with a PDFBox text stripper that records a box per character, and the search terms are turned
 * into regular expressions. Every hit gets a running index that keys its page in resultPages and
 * its areas in resultAreas. The rebuilding flag stops a running search: once it is false, page
 * searches return false at once, and searchFinished puts the model on the list.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.jpedal.PdfDecoder;
import org.jpedal.display.PageView;
import org.jpedal.examples.viewer.Values;
import org.jpedal.examples.viewer.gui.Viewer;
import org.jpedal.exception.PdfException;
import org.jpedal.gui.GuiHandler;

/**
 * The viewer's search panel: search text and options, the list of hits (page and areas of each) and a status line.
 * Page text and its positions come from the decoder's document through PDFBox. Hit areas are x, y, w, h
 * in PDF units (origin at the bottom left of the page).
 */
public class ThumbnailPanel extends JPanel {

    final GuiHandler currentGUI;

    final PdfDecoder decodePdf;

    final Values commonValues;

    final ResultList resultsList = new ResultList();

    /**
     * Maps a result index to its page number. Indexes follow foundCount, so they start after any
     * results that were kept.
     */
    final Map<Integer, Integer> resultPages = new HashMap<>();

    /**
     * Maps a result index to that hit's areas: an int[][] with one {x, y, w, h} per text line the
     * hit covers.
     */
    final Map<Integer, Object> resultAreas = new HashMap<>();

    /**
     * Cleared by startSearch unless results are kept. Its size at start seeds foundCount, and
     * searchFinished sets it on the list.
     */
    DefaultListModel resultsModel = new DefaultListModel();

    /**
     * 1 whole words, 2 match case, 8 terms may run over line ends, 16 highlight all hits,
     * 32 text in the order decoded (else sorted by position), 64 search only the part of the shown page in view
     */
    int searchTypes;

    /**
     * Each term is matched on its own and empty terms are skipped. When a hit was already found at
     * the same start offset by an earlier term, that earlier hit wins.
     */
    String[] searchTerms;

    /**
     * reuseResults makes startSearch keep earlier hits and number new ones after them.
     */
    boolean singlePageSearch, reuseResults, findNextMode;

    /**
     * true while a search runs: the search button then stops it
     */
    boolean rebuilding;

    final JTextField searchText = new JTextField(14);

    final JButton searchButton = new JButton(SEARCH);

    final JPanel advancedArea = new JPanel(new BorderLayout());

    final JLabel advancedLabel = new JLabel("Options");

    final JLabel statusLabel = new JLabel(" ");

    private final JPanel advancedPanel = new JPanel(new GridLayout(0, 1));

    private final JCheckBox isoBox = new JCheckBox("Whole words");

    private final JCheckBox matchCaseBox = new JCheckBox("Match case");

    private final JCheckBox multipleWordsBox = new JCheckBox("Words over line ends");

    private final JCheckBox allResultsBox = new JCheckBox("Highlight all results");

    private final JCheckBox decodedBox = new JCheckBox("Decoded order");

    private final JCheckBox thumbnailsBox = new JCheckBox("Area in view only");

    private final JCheckBox allPagesBox = new JCheckBox("Whole document", true);

    private final JComboBox<String> searchTypeCombo = new JComboBox<>(new String[]{"Phrase", "Any word"});

    private boolean singleSearch;

    /**
     * Next free result index, advanced on the search thread as each hit is recorded.
     */
    private int foundCount;

    private static final String SEARCH = "Search";

    /**
     * @param decodePdf the decoder that shows the pages (in the -fx start the JavaFX decoder pane)
     */
    public ThumbnailPanel(final GuiHandler currentGUI, final PdfDecoder decodePdf) {
        super(new BorderLayout());
        this.currentGUI = currentGUI;
        this.decodePdf = decodePdf;
        this.commonValues = currentGUI.getValues();

        // One listener serves both Enter in the text field and a click on the button, so both
        // actions take the same path.
        final SearchOptionsListener searchListener = new SearchOptionsListener(this);
        searchText.addActionListener(searchListener);
        searchButton.addActionListener(searchListener);

        advancedArea.add(advancedLabel, BorderLayout.WEST);
        advancedArea.addMouseListener(new PanelToggleListener(this));
        advancedPanel.setVisible(false);
        advancedPanel.add(searchTypeCombo);
        // The grid shows the options in the order of this array.
        for (final JCheckBox box : new JCheckBox[]{isoBox, matchCaseBox, multipleWordsBox, allResultsBox, decodedBox, thumbnailsBox, allPagesBox}) {
            advancedPanel.add(box);
        }

        final JPanel top = new JPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        final JPanel line = new JPanel(new BorderLayout());
        line.add(searchText, BorderLayout.CENTER);
        line.add(searchButton, BorderLayout.EAST);
        top.add(line);
        top.add(advancedArea);
        top.add(advancedPanel);

        resultsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        resultsList.addListSelectionListener(new PageSelectionListener(this));

        add(top, BorderLayout.NORTH);
        add(new JScrollPane(resultsList), BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
    }

    /**
     * list of hits; the count includes hits not yet shown
     */
    class ResultList extends JList {

        int getResultCount() {
            return foundCount;
        }
    }

    static JPanel getAdvancedPanel(final ThumbnailPanel panel) {
        return panel.advancedPanel;
    }

    static JCheckBox getIsoBox(final ThumbnailPanel panel) {
        return panel.isoBox;
    }

    static JCheckBox getMatchCaseBox(final ThumbnailPanel panel) {
        return panel.matchCaseBox;
    }

    static JCheckBox getMultipleWordsBox(final ThumbnailPanel panel) {
        return panel.multipleWordsBox;
    }

    static JCheckBox getAllResultsBox(final ThumbnailPanel panel) {
        return panel.allResultsBox;
    }

    static JCheckBox getDecodedBox(final ThumbnailPanel panel) {
        return panel.decodedBox;
    }

    static JCheckBox getThumbnailsBox(final ThumbnailPanel panel) {
        return panel.thumbnailsBox;
    }

    static JCheckBox getAllPagesBox(final ThumbnailPanel panel) {
        return panel.allPagesBox;
    }

    static JComboBox getSearchTypeCombo(final ThumbnailPanel panel) {
        return panel.searchTypeCombo;
    }

    static boolean isSingleSearch(final ThumbnailPanel panel) {
        return panel.singleSearch;
    }

    static void setSingleSearch(final ThumbnailPanel panel, final boolean singleSearch) {
        panel.singleSearch = singleSearch;
    }

    /**
     * scaling (percent) of the area coordinates handed to searchPageArea: areas are kept in PDF units
     */
    static int getThumbScaling(final ThumbnailPanel panel) {
        return 100;
    }

    /**
     * areas to search per page (x, y, w, h in PDF units): with option 64 the part of the shown page
     * that is in view, otherwise null to search whole pages
     */
    static Map getThumbnails(final ThumbnailPanel panel) {
        if ((panel.searchTypes & 64) != 64) {
            return null;
        }
        final Map<Integer, int[][]> areas = new HashMap<>();
        try {
            // with -fx the page is shown in the JavaFX page view, drawn by the GUI's decoder
            final Rectangle view = panel.decodePdf instanceof JComponent ? ((JComponent) panel.decodePdf).getVisibleRect()
                    : ((PageView) ((Viewer) panel.currentGUI).getSplitPane().getItems().get(1)).getVisibleRect();
            // Inverting the pages' transform for the visible rectangle maps it from component
            // coordinates back to page units. getBounds then widens the result to whole units.
            final Rectangle area = panel.currentGUI.getDecoder().getPages().getTransform(view).createInverse().createTransformedShape(view).getBounds();
            // Only the page now shown gets an area, so with option 64 no other page has an entry
            // in the map.
            areas.put(panel.decodePdf.getPageNumber(), new int[][]{{area.x, area.y, area.width, area.height}});
        } catch (final PdfException | NoninvertibleTransformException e) {
            // On failure the stack trace is printed and the map is returned with no entry.
            e.printStackTrace();
        }
        return areas;
    }

    static int getFoundCount(final ThumbnailPanel panel) {
        return panel.foundCount;
    }

    /**
     * clear old results (unless kept) and run the search on its own thread
     */
    static void startSearch(final ThumbnailPanel panel) {
        // With reuseResults set, the maps and the model keep their earlier hits.
        if (!panel.reuseResults) {
            panel.resultPages.clear();
            panel.resultAreas.clear();
            panel.resultsModel.clear();
        }
        // New indexes continue after what the model holds. With 5 kept entries the first new hit
        // gets index 5; after a clear it starts at 0.
        panel.foundCount = panel.resultsModel.size();
        panel.decodePdf.getHighlights().clearHighlights();
        // Set before the thread starts, because search returns false at once while this is false.
        panel.rebuilding = true;
        panel.searchButton.setText("Stop");
        new Thread(new ThumbnailLoader(panel)).start();
    }

    /**
     * the search is over: show the list and let the button start searches again
     */
    void searchFinished() {
        resultsList.setModel(resultsModel);
        rebuilding = false;
        searchButton.setText(SEARCH);
    }

    static boolean searchPage(final ThumbnailPanel panel, final int page, final int scale, final DefaultListModel model) {
        // Searches the whole page: a null area accepts hits anywhere on it.
        return search(panel, page, null, model);
    }

    /**
     * search the part of a page between (x1, y1) and (x2, y2), given at scale percent of PDF units
     */
    static boolean searchPageArea(final ThumbnailPanel panel, final int page, final int x1, final int y1, final int x2, final int y2,
                                  final int scale, final DefaultListModel model) {
        // Scale is a percent, so the factor turns the given coordinates back into PDF units. At
        // 200, a corner at (300, 400) becomes (150, 200). Scale must not be 0.
        final float factor = 100f / scale;
        // min and abs let the two corners arrive in either order.
        final Rectangle2D area = new Rectangle2D.Float(Math.min(x1, x2) * factor, Math.min(y1, y2) * factor,
                Math.abs(x2 - x1) * factor, Math.abs(y2 - y1) * factor);
        return search(panel, page, area, model);
    }

    /**
     * find the search terms on one page and add each hit; false if the search was stopped or the page cannot be read
     */
    private static boolean search(final ThumbnailPanel panel, final int page, final Rectangle2D area, final DefaultListModel model) {
        // Returns false at once after the search has been stopped, so a stop takes effect page by
        // page.
        if (!panel.rebuilding) {
            return false;
        }

        final PageText text;
        try {
            // Positions are sorted unless option 32 asks for decoded order. A page that can't be
            // read prints its trace and returns false, as a stop does.
            text = new PageText(panel.currentGUI.getDecoder(), page, (panel.searchTypes & 32) != 32);
        } catch (final IOException e) {
            e.printStackTrace();
            return false;
        }

        // Keyed by start offset, so hits come out in text order and only the first match at each
        // offset is kept. With terms "cat" and "cats" on "cats", the hit runs from 0 to 3 and
        // comes from "cat".
        final TreeMap<Integer, Integer> hits = new TreeMap<>();
        for (final String term : panel.searchTerms) {
            if (!term.isEmpty()) {
                final Matcher matcher = getPattern(term, panel.searchTypes).matcher(text.chars);
                while (matcher.find()) {
                    // Empty matches are dropped. A term made only of spaces trims to an empty
                    // pattern, which would otherwise match at every offset.
                    if (matcher.end() > matcher.start() && !hits.containsKey(matcher.start())) {
                        hits.put(matcher.start(), matcher.end());
                    }
                }
            }
        }

        for (final Map.Entry<Integer, Integer> hit : hits.entrySet()) {
            final int[][] hitAreas = text.getAreas(hit.getKey(), hit.getValue());
            // A hit with no boxed characters has no area and is skipped. When an area is given,
            // every line of the hit must have its centre inside it.
            if (hitAreas.length > 0 && (area == null || isInside(hitAreas, area))) {
                // The index, page and areas are written here, and the list entry follows through
                // invokeLater. invokeLater runs tasks in posting order, so entries arrive in index
                // order.
                final int index = panel.foundCount++;
                panel.resultPages.put(index, page);
                panel.resultAreas.put(index, hitAreas);
                // The entry is the page and the trimmed line holding the hit's start, e.g. "3:
                // Total cost".
                final String entry = page + ": " + text.getLine(hit.getKey());
                SwingUtilities.invokeLater(() -> model.addElement(entry));
            }
        }
        return true;
    }

    private static boolean isInside(final int[][] hitAreas, final Rectangle2D area) {
        for (final int[] hitArea : hitAreas) {
            // Centre of a line area {x, y, w, h}: {10, 20, 30, 12} gives (25, 26).
            if (!area.contains(hitArea[0] + hitArea[2] / 2.0, hitArea[1] + hitArea[3] / 2.0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a regex from the term's words. Each word is quoted so regex signs match literally.
     * Words are joined by one or more spaces, or with option 8 by any whitespace, which includes
     * the '\n' written at line ends. So "a  b" gives \Qa\E +\Qb\E.
     */
    private static Pattern getPattern(final String term, final int searchTypes) {
        final String[] words = term.trim().split("\\s+");
        final StringBuilder regex = new StringBuilder();
        for (final String word : words) {
            if (regex.length() > 0) {
                regex.append((searchTypes & 8) == 8 ? "\\s+" : " +");
            }
            regex.append(Pattern.quote(word));
        }
        // Whole words: no letter or digit may touch the match on either side, so "cat" is not
        // found inside "cats".
        if ((searchTypes & 1) == 1) {
            regex.insert(0, "(?<![\\p{L}\\p{N}])").append("(?![\\p{L}\\p{N}])");
        }
        // Without option 2 the match ignores case, non-ASCII letters included.
        return Pattern.compile(regex.toString(), (searchTypes & 2) == 2 ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    /**
     * text of one page with the box of each character (null for the spaces and line ends put in between)
     */
    private static class PageText extends PDFTextStripper {

        /**
         * chars and boxes always grow together, so boxes.get(i) is the box of chars.charAt(i).
         */
        final StringBuilder chars = new StringBuilder();

        final List<Rectangle2D> boxes = new ArrayList<>();

        /**
         * Lower-left corner of the crop box. It shifts positions measured from the crop box into
         * page coordinates.
         */
        private float left, bottom;

        PageText(final PdfDecoder decoder, final int page, final boolean sortByPosition) throws IOException {
            setSortByPosition(sortByPosition);
            // Start and end page are the same, so only this page is read. Pages count from 1,
            // while the document's page list counts from 0.
            setStartPage(page);
            setEndPage(page);
            final PDDocument document = getDocument(decoder);
            // Reads while holding the document's lock, so blocks that lock the same document don't
            // run alongside it.
            synchronized (document) {
                final PDRectangle cropBox = document.getPage(page - 1).getCropBox();
                left = cropBox.getLowerLeftX();
                bottom = cropBox.getLowerLeftY();
                // The writer's output is not used; the text and boxes are gathered by the
                // overrides below.
                writeText(document, new StringWriter());
            }
        }

        @Override
        protected void writeString(final String text, final List<TextPosition> textPositions) {
            for (final TextPosition position : textPositions) {
                // y flips the stripper's top-down position into bottom-up units and starts a
                // quarter height lower, and the box is 1.25 heights tall. Page height 792, y 100
                // and height 10 give a box from 689.5 up to 702.
                final float height = position.getHeightDir();
                final Rectangle2D box = new Rectangle2D.Float(left + position.getXDirAdj(),
                        bottom + position.getPageHeight() - position.getYDirAdj() - height * 0.25f,
                        position.getWidthDirAdj(), height * 1.25f);
                // A position can carry several characters. Each one gets the same box so the two
                // lists stay aligned.
                for (int i = 0; i < position.getUnicode().length(); i++) {
                    chars.append(position.getUnicode().charAt(i));
                    boxes.add(box);
                }
            }
        }

        @Override
        protected void writeWordSeparator() {
            // Separators get a null box, so getAreas skips them.
            chars.append(' ');
            boxes.add(null);
        }

        @Override
        protected void writeLineSeparator() {
            chars.append('\n');
            boxes.add(null);
        }

        /**
         * one area per line that the characters start to end-1 cover
         */
        int[][] getAreas(final int start, final int end) {
            final List<int[]> list = new ArrayList<>();
            Rectangle2D line = null;
            for (int i = start; i < end; i++) {
                final Rectangle2D box = boxes.get(i);
                if (box == null) {
                    continue;
                }
                // A box joins the current line when its centre lies less than half its height
                // away. Height 12.5 allows 6.25, so centres 695.75 and 695 merge, while 681 starts
                // a new area.
                if (line != null && Math.abs(box.getCenterY() - line.getCenterY()) < box.getHeight() / 2) {
                    line.add(box);
                } else {
                    if (line != null) {
                        list.add(toArea(line));
                    }
                    // A copy is needed because the characters of one position share a box, and add
                    // would otherwise grow the stored box.
                    line = (Rectangle2D) box.clone();
                }
            }
            if (line != null) {
                list.add(toArea(line));
            }
            // Empty when the range holds only separators.
            return list.toArray(new int[0][]);
        }

        private static int[] toArea(final Rectangle2D box) {
            // Rounds outwards so the integer area covers the whole box: 10.4 to 20.2 gives x 10
            // and w 11.
            final int x = (int) Math.floor(box.getMinX());
            final int y = (int) Math.floor(box.getMinY());
            return new int[]{x, y, (int) Math.ceil(box.getMaxX()) - x, (int) Math.ceil(box.getMaxY()) - y};
        }

        /**
         * the line of text around a character
         */
        String getLine(final int index) {
            // The line starts after the previous '\n', or at 0 when there is none, since
            // lastIndexOf then gives -1.
            int start = chars.lastIndexOf("\n", index) + 1;
            int end = chars.indexOf("\n", index);
            if (end < 0) {
                end = chars.length();
            }
            return chars.substring(start, end).trim();
        }
    }

    private static PDDocument getDocument(final PdfDecoder decoder) {
        // Needs a decoder that is a PdfDecoderImpl; any other kind throws ClassCastException.
        return ((org.jpedal.PdfDecoderImpl) decoder).getDocument();
    }
}
