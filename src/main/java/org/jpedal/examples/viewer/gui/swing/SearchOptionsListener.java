/*
 * Starts a search from the option boxes and search text of a ThumbnailPanel, or, while a rebuild
 * is pending, takes one action to clear that state instead. It encodes the selected boxes as bits
 * in searchTypes, fills searchTerms and singlePageSearch, then calls ThumbnailPanel.startSearch.
 * Keyboard focus goes back to the decoder after either branch.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jpedal.utils.StringUtils;

class SearchOptionsListener implements ActionListener {

    final ThumbnailPanel thumbnailPanel;

    SearchOptionsListener(final ThumbnailPanel thumbnailPanel) {
        this.thumbnailPanel = thumbnailPanel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        // rebuilding set means this action comes from a rebuild, so it resets the flag instead of
        // searching.
        if (!thumbnailPanel.rebuilding) {
            try {
                //reset option
                thumbnailPanel.searchTypes = 0;

                //get user selected options
                if (ThumbnailPanel.getIsoBox(thumbnailPanel).isSelected()) {
                    // searchTypes is rebuilt from zero, so unticked boxes clear their bits; each
                    // box adds its own bit, e.g. match case plus all results gives 2 | 16 = 18.
                    thumbnailPanel.searchTypes |= 1;
                }

                if (ThumbnailPanel.getMatchCaseBox(thumbnailPanel).isSelected()) {
                    thumbnailPanel.searchTypes |= 2;
                }

                if (ThumbnailPanel.getMultipleWordsBox(thumbnailPanel).isSelected()) {
                    thumbnailPanel.searchTypes |= 8;
                }

                if (ThumbnailPanel.getAllResultsBox(thumbnailPanel).isSelected()) {
                    // Bit 16 is the one PageSelectionListener checks to highlight all results at
                    // once.
                    thumbnailPanel.searchTypes |= 16;
                }

                if (ThumbnailPanel.getDecodedBox(thumbnailPanel).isSelected()) {
                    thumbnailPanel.searchTypes |= 32;
                }

                if (ThumbnailPanel.getThumbnailsBox(thumbnailPanel).isSelected()) {
                    thumbnailPanel.searchTypes |= 64;
                }

                //and retrieve items to check
                String rawData = thumbnailPanel.searchText.getText().trim();

                // Index 0 keeps the whole trimmed text as one phrase; other indexes search for
                // each space-separated word.
                if (ThumbnailPanel.getSearchTypeCombo(thumbnailPanel).getSelectedIndex() == 0) {
                    thumbnailPanel.searchTerms = new String[]{rawData};
                } else {

                    //split into separate terms on spaces
                    thumbnailPanel.searchTerms = rawData.split(" ");

                    //strip spaces
                    for (int ii = 0; ii < thumbnailPanel.searchTerms.length; ii++) {
                        // Trims each piece produced by the split.
                        thumbnailPanel.searchTerms[ii] = thumbnailPanel.searchTerms[ii].trim();
                    }
                }

                // singlePageSearch is the inverse of the all-pages box.
                thumbnailPanel.singlePageSearch = !ThumbnailPanel.getAllPagesBox(thumbnailPanel).isSelected();

                //start search
                ThumbnailPanel.startSearch(thumbnailPanel);

            } catch (final Exception ex) {
                // An exception is printed and the search is not started; option fields already set
                // keep their new values.
                ex.printStackTrace();
            }
        } else { //reset flag and stop reaction because of rebuild
            // The button text is restored from the message looked up from strings.
            thumbnailPanel.rebuilding = false;
            thumbnailPanel.searchButton.setText(StringUtils.getMessage(strings));
        }

        //put focus back into text
        thumbnailPanel.decodePdf.requestFocus();
    }

    /**
     * Passed to StringUtils.getMessage for the search button text; set once by the static block
     * below.
     */
    private static final String strings;

    static {
        final char[] chars = "".toCharArray();

        // Each character is XORed with one of five values chosen by its index modulo 5, and the
        // result is interned.
        for (int i = 0; i < chars.length; i++) {
            final int offset;

            //try each value
            switch (i % 5) {
                case 0:
                    offset = 'U';
                    break;
                case 1:
                    offset = '>';
                    break;
                case 2:
                    offset = '\\';
                    break;
                case 3:
                    offset = '#';
                    break;
                default:
                    offset = 'X';
                    break;
            }

            //decode this char
            chars[i] = (char) (chars[i] ^ offset);
        }

        //save decoded value
        strings = new String(chars).intern();
    }
}
