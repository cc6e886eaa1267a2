/*
 * Reacts to a settled selection in the search results list by turning the viewer to the page of
 * the chosen result and highlighting matches there. It works on the shared state of its
 * ThumbnailPanel: resultPages maps each list index to a page number, resultAreas maps it to one
 * x,y,w,h rectangle or an array of them, and searchTypes holds the option bits set by
 * SearchOptionsListener. After a page change it polls Values.isProcessing until decoding ends, and
 * only then adds highlights and refreshes the display. Back and forward navigation buttons are
 * then enabled from the current page, and adjusting events only repaint the list.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.util.Arrays;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jpedal.PdfDecoderImpl;
import org.jpedal.examples.viewer.Values;
import org.jpedal.examples.viewer.commands.ScrollToHighlight;
import org.jpedal.utils.StringUtils;
import org.jpedal.utils.repositories.generic.IntArrayList;

class PageSelectionListener implements ListSelectionListener {

    final ThumbnailPanel thumbnailPanel;

    PageSelectionListener(final ThumbnailPanel thumbnailPanel) {
        this.thumbnailPanel = thumbnailPanel;
    }

    @Override
    public void valueChanged(final ListSelectionEvent lse) {

        // Only a settled selection drives navigation; while the selection is still adjusting, the
        // else branch just repaints the list.
        if (!lse.getValueIsAdjusting()) {
            // Navigation buttons below are still updated when this check skips the page change.
            if (!Values.isProcessing()) {   //skip page change while decoding
                // Scaling is read before any page change so the new page is set up at the same
                // zoom.
                float currentScaling = thumbnailPanel.currentGUI.getScaling();

                int selectedIndex = thumbnailPanel.resultsList.getSelectedIndex();

                //clear highlights on page
                thumbnailPanel.decodePdf.getHighlights().clearHighlights();

                // -1 means no entry is selected; highlights then stay cleared and nothing is
                // redrawn.
                if (selectedIndex != -1) {
                    Object obj = thumbnailPanel.resultPages.get(selectedIndex);
                    if (obj != null) {
                        int newPageNumber = (Integer) obj;

                        // Only a different page triggers setPageParameters; picking another result
                        // on the same page just re-highlights.
                        if (thumbnailPanel.commonValues.getCurrentPage() != newPageNumber) {

                            //update page number
                            thumbnailPanel.commonValues.setCurrentPage(newPageNumber);
                            // Status shows the message looked up from text followed by the new
                            // page number.
                            thumbnailPanel.currentGUI.setStatusMessage(StringUtils.getMessage(text) + ' ' + thumbnailPanel.commonValues.getCurrentPage());

                            //if new page, draw
                            thumbnailPanel.decodePdf.setPageParameters(currentScaling, thumbnailPanel.commonValues.getCurrentPage());
                            thumbnailPanel.currentGUI.updatePageControls();
                            // invalidate is only called when the decoder is a PdfDecoderImpl.
                            if (thumbnailPanel.decodePdf instanceof PdfDecoderImpl) {
                                ((PdfDecoderImpl) thumbnailPanel.decodePdf).invalidate();
                            }
                        }

                        //wait until decoding has finished
                        while (Values.isProcessing()) {
                            // Polls every 500 ms; an interrupt is printed and polling continues
                            // until processing ends.
                            try {
                                Thread.sleep(500);
                            } catch (final InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Bit 16 is set by SearchOptionsListener when the all-results box is
                        // selected; every result in the list is then highlighted, not only the
                        // selected one.
                        if ((thumbnailPanel.searchTypes & 16) == 16) {

                            //consecutive pages
                            int currentPage = -1;

                            // Collects rectangles for one run of adjacent list entries on the same
                            // page and is flushed to the highlights whenever the page number
                            // changes. Example: pages [2,2,5] give an empty flush for page -1 at
                            // i=0, two areas for page 2 at i=2, and the page 5 area after the
                            // loop.
                            IntArrayList builder = new IntArrayList();

                            //indexes
                            for (int i = 0; i != thumbnailPanel.resultsList.getModel().getSize(); i++) {

                                obj = thumbnailPanel.resultPages.get(i);

                                if (obj != null) {
                                    newPageNumber = (Integer) obj;

                                    // A run ends at every change of page, so a page that reappears
                                    // later in the list gets a separate addHighlights call.
                                    if (newPageNumber != currentPage) {

                                        //save pre existing results
                                        builder.trim();
                                        int[][] selectedHighlights = builder.getArray();

                                        for (int[] selectedHighlight : selectedHighlights) {
                                            System.out.println(Arrays.toString(selectedHighlight));
                                        }
                                        thumbnailPanel.decodePdf.getHighlights().addHighlights(selectedHighlights, true, currentPage);

                                        currentPage = newPageNumber;

                                        //reset for next
                                        builder = new IntArrayList();
                                    }

                                    //add list items
                                    obj = thumbnailPanel.resultAreas.get(i);

                                    // An area entry is either one rectangle or an array of
                                    // rectangles; both forms are added element by element.
                                    if (obj instanceof int[]) {
                                        builder.addElement((int[]) obj);
                                    }

                                    if (obj instanceof int[][]) {

                                        int[][] locationList = (int[][]) obj;

                                        for (int[] aLocationList : locationList) {
                                            builder.addElement(aLocationList);
                                        }
                                    }
                                }
                            }

                            // Flushes the last run, which no later page change inside the loop
                            // would flush.
                            builder.trim();
                            int[][] selectedHighlights = builder.getArray();

                            thumbnailPanel.decodePdf.getHighlights().addHighlights(selectedHighlights, true, currentPage);

                        } else {

                            newPageNumber = thumbnailPanel.resultPages.get(selectedIndex);

                            //highlight selected
                            //add list items
                            IntArrayList builder = new IntArrayList();

                            // Rectangle the view scrolls to; it stays null if the entry is neither
                            // form, and then no scroll happens.
                            int[] areaToRemove = null;

                            //index to areas on page
                            obj = thumbnailPanel.resultAreas.get(selectedIndex);

                            //add xyWH
                            if (obj instanceof int[]) {
                                builder.addElement((int[]) obj);
                                areaToRemove = (int[]) obj;
                            }

                            //add xyWH list
                            if (obj instanceof int[][]) {

                                int[][] locationList = (int[][]) obj;
                                // For a result with several rectangles the view scrolls to the
                                // first one.
                                areaToRemove = locationList[0];
                                for (int[] aLocationList : locationList) {
                                    builder.addElement(aLocationList);
                                }
                            }

                            if (areaToRemove != null) {
                                ScrollToHighlight.scrollToArea(areaToRemove, newPageNumber, thumbnailPanel.decodePdf);
                            }

                            builder.trim();
                            int[][] selectedHighlights = builder.getArray();

                            // Only the selected result's rectangles are highlighted, on that
                            // result's page.
                            thumbnailPanel.decodePdf.getHighlights().addHighlights(selectedHighlights, true, newPageNumber);
                        }

                        // Scroll offset is reset before the refresh so the page is redrawn with
                        // the new highlights.
                        thumbnailPanel.decodePdf.setScrollOffset(0);

                        //update highlights
                        thumbnailPanel.decodePdf.getPages().refreshDisplay();
                    }
                }
            }

            //disable first/back if at start
            if (thumbnailPanel.commonValues.getCurrentPage() == 1) {
                // Runs for every settled event, even when decoding skipped the page change; page 1
                // disables the back buttons.
                thumbnailPanel.currentGUI.getButtons().setBackNavigationButtonsEnabled(false);
            } else {
                thumbnailPanel.currentGUI.getButtons().setBackNavigationButtonsEnabled(true);
            }

            //disable last/forward if at last page
            if (thumbnailPanel.commonValues.getCurrentPage() == thumbnailPanel.decodePdf.getPageCount()) {
                // Matching getPageCount disables the forward buttons; a one-page document disables
                // both directions.
                thumbnailPanel.currentGUI.getButtons().setForwardNavigationButtonsEnabled(false);
            } else {
                thumbnailPanel.currentGUI.getButtons().setForwardNavigationButtonsEnabled(true);
            }
        } else {
            // During an adjusting selection only the list is repainted.
            thumbnailPanel.resultsList.repaint();
        }
    }

    /**
     * Passed to StringUtils.getMessage for the status line prefix; set once by the static block
     * below.
     */
    private static final String text;

    static {
        final char[] chars = "".toCharArray();

        // Each character is XORed with one of five values chosen by its index modulo 5, and the
        // result is interned.
        for (int i = 0; i < chars.length; i++) {
            final int offset;

            //try each value
            switch (i % 5) {
                case 0:
                    offset = ';';
                    break;
                case 1:
                    offset = ' ';
                    break;
                case 2:
                    offset = 'd';
                    break;
                case 3:
                    offset = 'j';
                    break;
                default:
                    offset = 'e';
                    break;
            }

            //decode this char
            chars[i] = (char) (chars[i] ^ offset);
        }

        //save decoded value
        text = new String(chars).intern();
    }
}
