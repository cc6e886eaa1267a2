package com.ixleza.pdfdoc.generating.rendering;

/** Maps a PathAction's ordinal to the case that ContentDrawingSurface writes it with. */
final class PathActionMap {
    static final int[] actionSwitchMap = new int[PathAction.values().length];

    static {
        actionSwitchMap[PathAction.CLOSE.ordinal()] = 1;
        actionSwitchMap[PathAction.MOVE.ordinal()] = 2;
        actionSwitchMap[PathAction.LINE.ordinal()] = 3;
        actionSwitchMap[PathAction.CURVE.ordinal()] = 4;
    }

    private PathActionMap() {
    }
}
