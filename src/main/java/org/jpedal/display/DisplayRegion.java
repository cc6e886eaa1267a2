/*
 * Regions that DisplayOptions can switch on or off; currently only the separate cover.
 */
package org.jpedal.display;

/**
 * Parts of a page layout that can be shown or set apart.
 */
public enum DisplayRegion {
    SEPARATE_COVER
}
