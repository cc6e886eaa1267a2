/*
 * Pairs each field flag with its bit position in Ff, counting from 1. Positions 4 through 12 have
 * no constant.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.EnumSet;

/**
 * The flags of a form field (the Ff entry; each constant knows its bit, 1 = lowest).
 */
public enum FormFieldFlag {
    READ_ONLY(1), REQUIRED(2), NO_EXPORT(3), MULTILINE(13), PASSWORD(14), NO_TOGGLE_TO_OFF(15), RADIO(16),
    PUSHBUTTON(17), COMBO(18), EDIT(19), SORT(20), FILE_SELECT(21), MULTI_SELECT(22), DO_NOT_SPELL_CHECK(23),
    DO_NOT_SCROLL(24), COMB(25), RICH_TEXT(26), COMMIT_ON_SEL_CHANGE(27);

    private final int bit;

    FormFieldFlag(int bit) {
        this.bit = bit;
    }

    /**
     * Because bit 1 is the lowest, bit 13 (MULTILINE) stands for the value 4096.
     */
    public int getBit() {
        return bit;
    }

    public static EnumSet<FormFieldFlag> all() {
        return EnumSet.allOf(FormFieldFlag.class);
    }
}
