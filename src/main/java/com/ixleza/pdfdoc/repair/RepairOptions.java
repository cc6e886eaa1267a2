/*
 * Gathers the two caller selectors, three groups of finer repair switches and the highest severity
 * allowed when a damaged document is read.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.pdfdoc.generating.validation.RepairSeverity;

/**
 * What may be accepted and repaired when a damaged document is read. By default every repair is allowed
 * whatever its severity.
 */
public class RepairOptions {
    /**
     * Null until set, as is the repair selector; the setters store any value given, including
     * null.
     */
    private ProblemSelector problemSelector;
    private RepairSelector repairSelector;
    /**
     * The three option groups are made once and never replaced. Their getters return these same
     * live objects, so callers change the settings through them.
     */
    private final PropertyRepairOptions propertyOptions = new PropertyRepairOptions();
    private final StructureRepairOptions structureOptions = new StructureRepairOptions();
    private final ArrayRepairOptions arrayOptions = new ArrayRepairOptions();
    /**
     * Starts at MAJOR.
     */
    private RepairSeverity maximumAllowableSeverity = RepairSeverity.MAJOR;

    public ProblemSelector getProblemSelector() {
        return problemSelector;
    }

    public void setProblemSelector(ProblemSelector value) {
        problemSelector = value;
    }

    public RepairSelector getRepairSelector() {
        return repairSelector;
    }

    public void setRepairSelector(RepairSelector value) {
        repairSelector = value;
    }

    public PropertyRepairOptions getPropertyOptions() {
        return propertyOptions;
    }

    public StructureRepairOptions getStructureOptions() {
        return structureOptions;
    }

    public ArrayRepairOptions getArrayOptions() {
        return arrayOptions;
    }

    public RepairSeverity getMaximumAllowableSeverity() {
        return maximumAllowableSeverity;
    }

    public void setMaximumAllowableSeverity(RepairSeverity value) {
        maximumAllowableSeverity = value;
    }
}
