/*
 * Caption position that maps one-to-one, by constant name, to and from the mid-level CapPosition.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.CapPosition;

/** Where a line's caption goes: within the line or on top of it. */
public enum CaptionPositionKind {
    INLINE, TOP;

    public CapPosition toMLCapPosition() {
        return CapPosition.valueOf(name());
    }

    public static CaptionPositionKind fromMLCapPosition(CapPosition position) {
        // A missing position reads as INLINE; a CapPosition name with no constant here makes
        // valueOf throw IllegalArgumentException.
        return position == null ? INLINE : valueOf(position.name());
    }
}
