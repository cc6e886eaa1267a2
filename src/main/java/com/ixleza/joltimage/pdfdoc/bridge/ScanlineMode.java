/*
 * Selects one of six ways of rearranging the bytes of each pixel row, from keeping them as stored
 * to reordering channels or swapping 16-bit halves.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

/**
 * How PixelRowStream lays out the bytes of a row: as stored (AS_IS), grey (the G of B, G, R (, A) pixels),
 * RGB from B, G, R (, A) pixels, R, G, B, A from B, G, R, A pixels (BGRA), CMYK, or 16-bit samples high byte
 * first (SWAP_16).
 */
enum ScanlineMode
{
    GRAY, AS_IS, RGB, BGRA, CMYK, SWAP_16
}
