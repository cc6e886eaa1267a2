/*
 * Maps each filter constant to its PDF spelling. Use nameString, not name(), to get that spelling:
 * FLATE_DECODE gives FlateDecode.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The stream filters, by their PDF names.
 */
public enum FilterName {
    FLATE_DECODE("FlateDecode"), DCT_DECODE("DCTDecode"), CCITT_FAX_DECODE("CCITTFaxDecode"), LZW_DECODE("LZWDecode"),
    RUN_LENGTH_DECODE("RunLengthDecode"), JBIG2_DECODE("JBIG2Decode"), JPX_DECODE("JPXDecode");

    private final String name;

    FilterName(String name) {
        this.name = name;
    }

    public String nameString() {
        return name;
    }
}
