/*
 * original keeps coordinates at the page's own size, while current_scaling applies the zoom in
 * use.
 */
package org.jpedal.examples;

/**
 * Whether DocumentReader's coordinates are at the page's own size or at the current scaling.
 */
public enum Scale {
    original, current_scaling
}
