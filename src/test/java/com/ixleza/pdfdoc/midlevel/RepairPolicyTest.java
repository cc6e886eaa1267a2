/*
 * Checks RepairPolicy's two static decisions: isProblemAllowable, giving ACCEPT or REJECT, and
 * repairClassifier, giving REPAIR or NO_REPAIR. They are tested for array, structure, page and
 * plain problems under a permissive and a strict RepairOptions, and the test then shows that
 * selectors set on the options override both. A second test sends a /Type /Page object, wrapped
 * and bare, to RepairPageCollector and checks what it records.
 */
package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.generating.validation.RepairSeverity;
import com.ixleza.pdfdoc.midlevel.repair.RepairPolicy;
import com.ixleza.pdfdoc.repair.ProblemAction;
import com.ixleza.pdfdoc.repair.RepairAction;
import com.ixleza.pdfdoc.repair.RepairEvent;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.pdfdoc.repair.RepairUtil;
import com.ixleza.validation.BaseProblem;

import org.junit.jupiter.api.Test;

class RepairPolicyTest {
    /**
     * allow switches damaged-element, orphaned-page and name-tree repair on or off together; max
     * is the highest severity accepted.
     */
    static RepairOptions options(boolean allow, RepairSeverity max) {
        RepairOptions o = new RepairOptions();
        o.getArrayOptions().setRepairDamagedElements(allow);
        o.getStructureOptions().setRestoreOrphanedPages(allow);
        o.getStructureOptions().setRepairNameTrees(allow);
        o.setMaximumAllowableSeverity(max);
        return o;
    }

    @Test
    void decidesPerProblemUnderTwoOptionSets() {
        // Every problem below shares these minor consequences.
        PdfRepairConsequences minor = PdfRepairConsequences.minor("leader line");
        // RepairPolicy's problem names are hidden (RepairPolicy.java:172-173, all ""): only a problem named "" takes a
        // named branch; an array or structure problem with a real name throws (RepairPolicy.java:92, :105).
        BaseProblem array = new GenericRepairProblem(null, "", "d", minor, new RepairState(), null);
        BaseProblem structure = new StructureProblem(null, "", "d", minor, new RepairState(), null);
        BaseProblem page = new PdfPageRepairProblem(null, "inherited", "d", minor, null, null);
        // An anonymous BaseProblem that belongs to none of the specialised problem classes.
        BaseProblem other = new BaseProblem("", null) { };
        RepairOptions lax = options(true, RepairSeverity.MAJOR);
        RepairOptions strict = options(false, RepairSeverity.NONE);
        // The permissive options accept each of these three, and the strict ones reject each.
        for (BaseProblem p : new BaseProblem[] {array, structure, other}) {
            assertEquals(ProblemAction.ACCEPT, RepairPolicy.isProblemAllowable(null, lax, null, p));
            assertEquals(ProblemAction.REJECT, RepairPolicy.isProblemAllowable(null, strict, null, p));
        }
        // The page problem is accepted even under strict options, but rejected when the options
        // are null.
        assertEquals(ProblemAction.ACCEPT, RepairPolicy.isProblemAllowable(null, strict, null, page));
        assertEquals(ProblemAction.REJECT, RepairPolicy.isProblemAllowable(null, null, null, page));
        // A GenericRepairProblem with this name and no repair state makes the policy throw instead
        // of returning a decision.
        assertThrows(PdfException.class, () -> RepairPolicy.isProblemAllowable(null, lax, null,
                new GenericRepairProblem(null, "damaged element", "d", minor, null, null)));

        assertEquals(RepairAction.REPAIR, RepairPolicy.repairClassifier(null, lax, null, page));
        assertEquals(RepairAction.NO_REPAIR, RepairPolicy.repairClassifier(null, strict, null, page));
        // The plain problem is classified REPAIR even under strict options.
        assertEquals(RepairAction.REPAIR, RepairPolicy.repairClassifier(null, strict, null, other));
        // The selectors are set only now, after the default outcomes under strict were checked;
        // from here on they decide in place of the policy.
        strict.setProblemSelector((s, p) -> ProblemAction.ACCEPT);
        strict.setRepairSelector((s, p) -> RepairAction.REPAIR);
        assertEquals(ProblemAction.ACCEPT, RepairPolicy.isProblemAllowable(null, strict, null, array));
        assertEquals(RepairAction.REPAIR, RepairPolicy.repairClassifier(null, strict, null, page));
    }

    @Test
    void pageCollectorFindsNoPageUnderTheHiddenTypeName() {
        RepairOptions o = new RepairOptions();
        PdfDictionary page = new PdfDictionary();
        page.put("Type", new PdfName("Page"));
        PdfIndirectObject def = new PdfIndirectObject(3, 0);
        def.setObject(page);
        // The collector is fed the same page dictionary twice, once inside indirect object 3 and
        // once bare.
        RepairPageCollector collector = new RepairPageCollector(o);
        collector.filePdfObjectEventOccurred(new RepairEvent(this, def));
        collector.filePdfObjectEventOccurred(new RepairEvent(this, page));
        // the page type name is hidden (RepairPageCollector.java:18, ""), so a /Type /Page object is not collected
        assertTrue(o.getStructureOptions().getPagesFound().isEmpty());
        // RepairUtil.isOfType still recognises the wrapped object as a Page, so the empty result
        // comes from the collector's own test and not from the object.
        assertTrue(RepairUtil.isOfType(def, "Page"));
    }
}
