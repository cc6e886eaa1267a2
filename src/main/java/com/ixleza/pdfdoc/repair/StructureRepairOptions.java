/*
 * Holds five repair switches for document structure, all false by default, and the list of pages
 * recorded while a document is repaired.
 */
package com.ixleza.pdfdoc.repair;

import java.util.ArrayList;
import java.util.List;

/**
 * Options for problems with the structure of a document, and the pages found while repairing it.
 */
public class StructureRepairOptions {
    private boolean repairNameTrees;
    private boolean allowPartialNameTrees;
    private boolean restoreOrphanedPages;
    /**
     * Each getter returns exactly what its setter last stored; nothing here checks how the
     * switches combine, such as partial name trees being allowed while name tree repair is off.
     */
    private boolean rebuildCrossReferenceTable;
    private boolean correctInvalidDataStreamLengths;
    /**
     * Made once, and getPagesFound returns this live list, so callers add to it directly; it keeps
     * insertion order and duplicates.
     */
    private final List<PageReference> pagesFound = new ArrayList<PageReference>();

    public boolean getRepairNameTrees() {
        return repairNameTrees;
    }

    public void setRepairNameTrees(boolean value) {
        repairNameTrees = value;
    }

    public boolean getAllowPartialNameTrees() {
        return allowPartialNameTrees;
    }

    public void setAllowPartialNameTrees(boolean value) {
        allowPartialNameTrees = value;
    }

    public boolean getRestoreOrphanedPages() {
        return restoreOrphanedPages;
    }

    public void setRestoreOrphanedPages(boolean value) {
        restoreOrphanedPages = value;
    }

    public boolean getRebuildCrossReferenceTable() {
        return rebuildCrossReferenceTable;
    }

    public void setRebuildCrossReferenceTable(boolean value) {
        rebuildCrossReferenceTable = value;
    }

    public boolean getCorrectInvalidDataStreamLengths() {
        return correctInvalidDataStreamLengths;
    }

    public void setCorrectInvalidDataStreamLengths(boolean value) {
        correctInvalidDataStreamLengths = value;
    }

    public List<PageReference> getPagesFound() {
        return pagesFound;
    }
}
