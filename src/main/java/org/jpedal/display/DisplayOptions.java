/*
 * Holds which display regions are turned on, in an EnumSet that starts empty, plus a global cursor
 * switch. setEnabled adds or removes a region and isEnabled reports membership, so a region never
 * set reads as off.
 */
package org.jpedal.display;

import java.util.EnumSet;
import java.util.Set;

/**
 * Display switches: the hover cursor, and the regions turned on for the page layout.
 */
public class DisplayOptions {

    /**
     * Static, so it applies to every DisplayOptions instance at once.
     */
    public static boolean allowCursorChange = true;

    private final Set<DisplayRegion> enabled = EnumSet.noneOf(DisplayRegion.class);

    public boolean isEnabled(final DisplayRegion region) {
        return enabled.contains(region);
    }

    public void setEnabled(final DisplayRegion region, final boolean status) {
        if (status) {
            enabled.add(region);
        } else {
            enabled.remove(region);
        }
    }
}
