/*
 * Decides, for a problem found while reading a PDF, whether it may be tolerated and whether it
 * should be repaired, using caller-supplied options. isProblemAllowable gives a caller selector
 * the first say, then routes the problem by its runtime type, or finally by its class name, to a
 * checker that maps the problem's name to one boolean option. repairClassifier likewise lets a
 * selector decide first and otherwise compares the problem's severity with the allowed maximum.
 * Both are stateless, and the only shared data is the name table decoded once at class load.
 */
package com.ixleza.pdfdoc.midlevel.repair;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.PdfObjectRepairProblem;
import com.ixleza.pdfdoc.midlevel.GenericRepairProblem;
import com.ixleza.pdfdoc.midlevel.PdfPageRepairProblem;
import com.ixleza.pdfdoc.midlevel.StructureProblem;
import com.ixleza.pdfdoc.repair.ArrayRepairOptions;
import com.ixleza.pdfdoc.repair.ProblemAction;
import com.ixleza.pdfdoc.repair.PropertyRepairOptions;
import com.ixleza.pdfdoc.repair.RepairAction;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.pdfdoc.repair.StructureRepairOptions;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;

@AtalaInternal
public class RepairPolicy {
    
	/**
	 * With no options every problem is rejected, and because the type checks run in order, a
	 * problem matching more than one type is decided by the first match.
	 */
	public static ProblemAction isProblemAllowable(
            DocumentReader reader,
            RepairOptions options,
            Object structure,
            BaseProblem problem) {
        if (options == null) {
            return ProblemAction.REJECT;
        }

        // check for any problem selector first for a first-chance veto
        ProblemAction result = options.getProblemSelector() != null ?
                options.getProblemSelector().select(structure, problem) :
                ProblemAction.DEFAULT;

        // either allow or reject
        if (result != ProblemAction.DEFAULT)
        {
            // Any selector verdict other than DEFAULT is final, and the options below are not
            // consulted.
            return result;
        }

        // check whether it's a type checking issue for page attribute inheritance
        PdfPageRepairProblem pageProblem = (PdfPageRepairProblem) TypeCast.as(problem, PdfPageRepairProblem.class);
        if (pageProblem != null) {
            return checkPropertyTypeProblem(reader, options.getPropertyOptions(), structure, pageProblem);
        }

        // check whether it's a property value type, existence issue
        PdfObjectRepairProblem objectProblem = (PdfObjectRepairProblem) TypeCast.as(problem, PdfObjectRepairProblem.class);
        if (objectProblem != null) {
            return checkPropertyProblem(reader, options.getPropertyOptions(), structure, objectProblem);
        }

        // check for a structural problem
        StructureProblem structureProblem = (StructureProblem) TypeCast.as(problem,StructureProblem.class);
        if (structureProblem != null) {
            return checkStructureProblem(reader, options.getStructureOptions(), structure, structureProblem);
        }

        GenericRepairProblem arrayProblem = (GenericRepairProblem) TypeCast.as(problem,GenericRepairProblem.class);
        if (arrayProblem != null) {
            return checkArrayProblem(reader, options.getArrayOptions(), structure, arrayProblem);
        }
        // some structural problems are name tree problems
        if (problem.getClass().getName().contains(messages[5]))
        {
            return checkNameTreeProblem(reader, options.getStructureOptions(), structure, problem);
        }

        return ProblemAction.REJECT;
    }

    private static ProblemAction acceptIf(boolean value) {
        return value ? ProblemAction.ACCEPT : ProblemAction.REJECT;
    }

    /**
     * A name equal to messages[0] or messages[1] is accepted only when partial name trees are
     * allowed, and any unrecognised name is accepted outright, unlike the array and structure
     * checkers, which throw.
     */
    private static ProblemAction checkNameTreeProblem(DocumentReader reader, StructureRepairOptions options, Object structure, BaseProblem problem) {
        if (problem.getName().equals(messages[2])) {
            return acceptIf(options.getRepairNameTrees());
        }
        if (problem.getName().equals(messages[1])||problem.getName().equals(messages[0])) {
            return acceptIf(options.getAllowPartialNameTrees());
        } 
        return ProblemAction.ACCEPT;
    }

    /**
     * Only one problem name is recognised here, and any other name raises PdfException rather than
     * returning an action, so a new kind of array problem needs its own branch.
     */
    private static ProblemAction checkArrayProblem(DocumentReader reader, ArrayRepairOptions options, Object structure, GenericRepairProblem problem) {
        if (problem.getName().equals(messages[4])) {
            return acceptIf(options.getRepairDamagedElements());
        }
        throw new PdfException(messages[3]);
    }

    /**
     * Each of three names maps to one structure option, and any other name throws PdfException
     * instead of being rejected.
     */
    private static ProblemAction checkStructureProblem(DocumentReader reader, StructureRepairOptions options, Object structure, StructureProblem problem)    {
        if (problem.getName().equals(messages[9])) {
            return acceptIf(options.getRestoreOrphanedPages());
        }
        if (problem.getName().equals(messages[6])) {
            return acceptIf(options.getRebuildCrossReferenceTable());
        }
        if (problem.getName().equals(messages[8])) {
            return acceptIf(options.getCorrectInvalidDataStreamLengths());
        }
        throw new PdfException(messages[7]);
    }

    /**
     * Accepts every object problem without consulting the options or the other arguments.
     */
    private static ProblemAction checkPropertyProblem(DocumentReader reader, PropertyRepairOptions options, Object structure, PdfObjectRepairProblem problem) {
        return ProblemAction.ACCEPT;
    }

    private static ProblemAction checkPropertyTypeProblem(DocumentReader reader, PropertyRepairOptions options, Object structure, PdfPageRepairProblem problem) {
        // all of these are acceptable
        return ProblemAction.ACCEPT;
    }

    /**
     * With no options, or with no selector verdict, the result is REPAIR unless the severity
     * exceeds the configured maximum.
     */
    public static RepairAction repairClassifier(DocumentReader reader, RepairOptions options, Object structure, BaseProblem problem) {
        if (options == null) {
            // default is always to repair
            return RepairAction.REPAIR;
        }

        // check for a veto of any sort
        RepairAction result = options.getRepairSelector() != null ?
                options.getRepairSelector().select(structure, problem) :
                RepairAction.DEFAULT;

        if (result != RepairAction.DEFAULT) {
            return result;
        }

        // Consequences of another type, or none at all, carry no severity to compare, so the
        // problem is repaired.
        PdfRepairConsequences outcome = (PdfRepairConsequences) TypeCast.as(problem.getConsequences(),PdfRepairConsequences.class);
        if (outcome == null)
        {
            return RepairAction.REPAIR;
        }

        // The comparison is strict, so a severity equal to the maximum is still repaired.
        if (outcome.getSeverity().isMoreSevereThan(options.getMaximumAllowableSeverity())) {
            return RepairAction.NO_REPAIR;
        }

        return RepairAction.REPAIR;
    }

    // strings are stored masked with a rotating five-step XOR key
    private static String decode(String masked) {
        // Each character is XORed with a key chosen by its position modulo five, so character 6
        // uses the case-1 key, and interning makes equal results share one instance.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 62;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 23;
                    break;
                default:
                    mask = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

	/**
	 * Decoded once at class load, and the checkers refer to entries by fixed index, so reordering
	 * them would change which option governs which problem.
	 */
	private static final String[] messages = { decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("") };
}
