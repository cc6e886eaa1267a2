/*
 * Each constant carries its bit mask in the P entry, and toInt ORs the masks of a collection
 * together; an empty collection gives 0.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The user access permissions of an encrypted document (the P entry), each with its bits.
 */
public enum Permission {
    PRINT(1 << 2), MODIFY(1 << 3), COPY(1 << 4), ANNOTATE(1 << 5), FILL_IN_FORMS(1 << 8),
    EXTRACT_FOR_ACCESSIBILITY(1 << 9), ASSEMBLE(1 << 10), PRINT_HIGH_QUALITY(1 << 11),
    /** Bits 7, 8 and 13 to 32, which must be set. */
    RESERVED(0xC0 | 0xFFFFF000);

    private final int mask;

    Permission(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    /**
     * Everything allowed.
     */
    public static EnumSet<Permission> getDefault() {
        // Leaves out RESERVED, so toInt of this set gives 4 + 8 + 16 + 32 + 256 + 512 + 1024 +
        // 2048 = 3900, with no reserved bits; they appear only when RESERVED is in the collection.
        return EnumSet.complementOf(EnumSet.of(RESERVED));
    }

    public static Collection<Permission> getAllReserved() {
        return EnumSet.of(RESERVED);
    }

    /**
     * The P value of the permissions.
     */
    public static int toInt(Collection<Permission> permissions) {
        int p = 0;
        for (Permission perm : permissions) {
            p |= perm.mask;
        }
        return p;
    }
}
