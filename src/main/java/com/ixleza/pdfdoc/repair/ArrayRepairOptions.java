/*
 * Holds one switch, off by default, for repairing damaged array elements.
 */
package com.ixleza.pdfdoc.repair;

/**
 * Options for problems with arrays.
 */
public class ArrayRepairOptions {
    private boolean repairDamagedElements;

    public boolean getRepairDamagedElements() {
        return repairDamagedElements;
    }

    public void setRepairDamagedElements(boolean value) {
        repairDamagedElements = value;
    }
}
