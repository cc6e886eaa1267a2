/*
 * Keeps highlight rectangles in a map keyed by page number. addHighlights turns each four-int
 * array into a Rectangle, getHighlights reads a page's list back, and clearHighlights drops every
 * page at once.
 */
package org.jpedal.text;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Highlighted areas (x, y, width, height in page units) of each page.
 */
public class TextLayer {

    private final Map<Integer, List<Rectangle>> highlights = new HashMap<>();

    public void clearHighlights() {
        highlights.clear();
    }

    /**
     * add areas to a page; with keepOld false the page's earlier areas go first
     */
    public void addHighlights(final int[][] areas, final boolean keepOld, final int page) {
        // The page's list is created on first use, so even a call with null areas leaves an empty
        // entry for that page.
        final List<Rectangle> list = highlights.computeIfAbsent(page, k -> new ArrayList<>());
        if (!keepOld) {
            list.clear();
        }
        if (areas != null) {
            for (final int[] area : areas) {
                if (area != null) {
                    // Each area needs at least four ints; a shorter one throws
                    // ArrayIndexOutOfBoundsException, after any earlier areas have already been
                    // added.
                    list.add(new Rectangle(area[0], area[1], area[2], area[3]));
                }
            }
        }
    }

    public List<Rectangle> getHighlights(final int page) {
        final List<Rectangle> list = highlights.get(page);
        // The stored list itself is returned, so changes to it change the layer; a page without an
        // entry gets a new empty list that is never stored.
        return list != null ? list : new ArrayList<>();
    }
}
