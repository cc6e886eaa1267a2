/*
 * Runs a search over the document's pages as a Runnable and hands the collected results to the
 * panel's results list. Panel flags pick the page range: all pages, the decoder's current page, or
 * a wrap-around find-next pass starting at the current page. Each page is searched whole or by its
 * stored regions, progress goes to statusLabel, and once the model holds every found result it is
 * installed through ModelUpdater on the Swing event thread and its first entry is selected.
 * Buttons 19 and 18 are re-enabled on both normal and exceptional exits unless the run was a
 * single search.
 */
package org.jpedal.examples.viewer.gui.swing;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.jpedal.PdfDecoderImpl;
import org.jpedal.utils.Log;
import org.jpedal.utils.StringUtils;

class ThumbnailLoader implements Runnable {

    final ThumbnailPanel thumbnailPanel;

    ThumbnailLoader(final ThumbnailPanel thumbnailPanel) {
        this.thumbnailPanel = thumbnailPanel;
    }

    @Override
    public void run() {

        // The single-search flag is read and cleared at once, so it applies to this run only.
        boolean isSingle = ThumbnailPanel.isSingleSearch(thumbnailPanel);
        ThumbnailPanel.setSingleSearch(thumbnailPanel, false);
        int actualThumbScaling = ThumbnailPanel.getThumbScaling(thumbnailPanel);

        try {

            DefaultListModel newListModel;

            // With reuseResults the new results are added to the existing model instead of a fresh
            // one.
            if (thumbnailPanel.reuseResults) {
                newListModel = thumbnailPanel.resultsModel;
            } else {
                newListModel = new DefaultListModel();
            }

            int thumbCount = 1;

            // Pages are searched from thumbCount up to but not including finalCount, so 1 to
            // pageCount by default.
            int finalCount = thumbnailPanel.decodePdf.getPageCount() + 1; //default to all pages

            if (thumbnailPanel.singlePageSearch) {
                // Single-page search covers only the page the decoder is on.
                thumbCount = thumbnailPanel.decodePdf.getPageNumber();
                finalCount = thumbCount + 1;
            }

            int pageCounter = thumbnailPanel.commonValues.getCurrentPage();

            boolean pageDrawn = true;

            //search each page in turn
            while (thumbCount != finalCount) {
                int currentPage = thumbCount;

                //start at the current page, wrap round and stop once a result is found
                if (thumbnailPanel.findNextMode) {

                    // Find-next stops before searching further pages as soon as the list holds one
                    // result.
                    if (thumbnailPanel.resultsList.getResultCount() >= 1) {
                        break;
                    }

                    // Wraps from the current page: with 10 pages and current page 8, thumbCount 1
                    // to 3 gives pages 8 to 10, and thumbCount 4 gives 11 - 10 = 1.
                    currentPage = pageCounter + (thumbCount - 1);

                    if (currentPage > thumbnailPanel.commonValues.getPageCount()) {
                        currentPage = currentPage - thumbnailPanel.commonValues.getPageCount();
                    }
                }

                if (ThumbnailPanel.getThumbnails(thumbnailPanel) != null) {

                    // Stored regions for this page, each x,y,w,h; without an entry the page is not
                    // searched at all.
                    int[][] regions = (int[][]) ThumbnailPanel.getThumbnails(thumbnailPanel).get(currentPage);

                    if (regions != null) {

                        //searches areas in reverse order
                        for (int jj = regions.length - 1; jj > -1; jj--) {
                            int[] region = regions[jj];
                            // Width and height are turned into opposite corners; pageDrawn keeps
                            // only the result of the last region searched, index 0.
                            pageDrawn = ThumbnailPanel.searchPageArea(thumbnailPanel, currentPage, region[0], region[1], region[0] + region[2], region[1] + region[3], actualThumbScaling, newListModel);
                        }
                    }
                } else {

                    pageDrawn = ThumbnailPanel.searchPage(thumbnailPanel, currentPage, actualThumbScaling, newListModel);
                }

                // A page reported as not drawn ends the whole search, and no first result is
                // selected later.
                if (!pageDrawn) {
                    break;
                }

                // The non-short-circuit | evaluates both tests; status updates once any result
                // exists or on every 16th page.
                if ((!isSingle) && ((newListModel.getSize() > 0) | (currentPage % 16 == 0))) {
                    //change display to show still going but update options

                    thumbnailPanel.statusLabel.setText(StringUtils.getMessage(strings[3]) + ' ' + ThumbnailPanel.getFoundCount(thumbnailPanel) + ' ' + StringUtils.getMessage(strings[2]) + currentPage);
                }

                thumbCount++;
            }

            if (!isSingle) {
                // Final status with the found count, shown only for non-single searches.
                thumbnailPanel.statusLabel.setText(StringUtils.getMessage(strings[4]) + ' ' + ThumbnailPanel.getFoundCount(thumbnailPanel) + strings[5] + StringUtils.getMessage(strings[0]));
            }

            //wait for all pages to load
            if (!(thumbnailPanel.findNextMode)) {
                // Blocks in 200 ms steps until the model size equals the found count; find-next
                // mode skips the wait.
                while (newListModel.size() != ThumbnailPanel.getFoundCount(thumbnailPanel)) {
                    Thread.sleep(200);    //every 200 ms, check list size
                }
            }

            //update sort panel with fully loaded model
            thumbnailPanel.resultsModel = newListModel;
            // invokeAndWait blocks this thread until ModelUpdater has run on the event thread, so
            // the selection below sees the installed model.
            SwingUtilities.invokeAndWait(new ModelUpdater(this));

            //select first result
            if (pageDrawn) {
                thumbnailPanel.currentGUI.setResults(thumbnailPanel.resultsList);
                // Selecting index 0 makes the first result the current one.
                thumbnailPanel.resultsList.setSelectedIndex(0);
            }

            ((PdfDecoderImpl) thumbnailPanel.decodePdf).repaint();

            //updates tool bar buttons to show they can be pressed
            if (!isSingle) { //only turn forward and back on if single not selected
                thumbnailPanel.currentGUI.getButtons().getButton(19).setEnabled(true);
                thumbnailPanel.currentGUI.getButtons().getButton(18).setEnabled(true);
            }
        } catch (final Exception e) {
            // Failures are only logged when logging is on; the buttons are re-enabled below either
            // way.
            if (Log.isLogging()) {
                Log.logMessage(strings[1] + e);
            }

            //updates tool bar buttons to show they can be pressed
            if (!isSingle) {
                thumbnailPanel.currentGUI.getButtons().getButton(19).setEnabled(true);
                thumbnailPanel.currentGUI.getButtons().getButton(18).setEnabled(true);
            }
        }
    }

    private static final String[] strings;

    static {
        final String[] decoded = new String[6];

        //decrypt strings
        for (int field = 0; field < decoded.length; field++) {
            final char[] chars = "".toCharArray();

            // Each character is XORed with one of five values chosen by its index modulo 5; all
            // six entries use the same values.
            for (int ii = 0; ii < chars.length; ii++) {
                final int b;
                //try each value
                switch (ii % 5) {
                    case 0:
                        b = 21;
                        break;
                    case 1:
                        b = 95;
                        break;
                    case 2:
                        b = 111;
                        break;
                    case 3:
                        b = 69;
                        break;
                    default:
                        b = 98;
                        break;
                }
                //calculate next value
                chars[ii] = (char) (chars[ii] ^ b);
            }

            //and save
            decoded[field] = new String(chars).intern();
        }

        strings = decoded;
    }

}
