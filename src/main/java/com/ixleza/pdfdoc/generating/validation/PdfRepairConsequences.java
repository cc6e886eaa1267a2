/*
 * Pairs a repair's severity with a description. The constructor is private, so instances come only
 * from the factory, which always gives MINOR, and only the severity is readable.
 */
package com.ixleza.pdfdoc.generating.validation;

/**
 * What repairing a problem does to a document: its severity and a description.
 */
public class PdfRepairConsequences {
    private final RepairSeverity severity;
    private final String description;

    private PdfRepairConsequences(RepairSeverity severity, String description) {
        this.severity = severity;
        this.description = description;
    }

    public static PdfRepairConsequences minor(String description) {
        return new PdfRepairConsequences(RepairSeverity.MINOR, description);
    }

    public RepairSeverity getSeverity() {
        return severity;
    }
}
