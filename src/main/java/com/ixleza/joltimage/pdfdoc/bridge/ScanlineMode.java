package com.ixleza.joltimage.pdfdoc.bridge;

/**
 * How PixelRowStream lays out the bytes of a row: as stored (AS_IS), grey, RGB from B, G, R (, A) pixels,
 * the B, G, R, A bytes, CMYK, or 16-bit samples high byte first (SWAP_16).
 */
enum ScanlineMode
{
    GRAY, AS_IS, RGB, BGRA, CMYK, SWAP_16
}
