/*
 * Keeps each resource category as an untouched dictionary among the object's extra entries, looked
 * up by the category's name string, and builds the ProcSet entry itself from a lazily made
 * PdfProcSet, writing it after the superclass's entries.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

/**
 * A resource dictionary; its categories are kept as the file's dictionaries.
 */
public class PdfResources extends DelayableObject {

    /**
     * The dictionary of a category, or null.
     */
    public Object getResourceClass(ResourceType type) {
        return getExtraEntries().get(type.nameString());
    }

    /**
     * The named resource of a category (a file object; the category may be given by reference), or null.
     */
    public Object getResource(ResourceType type, String name) {
        Object category = getResourceClass(type);
        // A category given by reference is resolved first; anything that is then absent or not a
        // dictionary gives null.
        if (category instanceof PdfIndirectObject) {
            category = ((PdfIndirectObject) category).getObject(((PdfIndirectObject) category).getSource());
        }
        return category instanceof PdfDictionary ? ((PdfDictionary) category).get(name) : null;
    }

    private PdfProcSet procSet;

    /**
     * The procedure sets the content asks for (made when first asked for).
     */
    public PdfProcSet getProcSet() {
        // Once asked for, the set counts as content even with no switch on, so isEmpty turns false
        // and ProcSet [/PDF] gets written.
        if (procSet == null) {
            procSet = new PdfProcSet();
        }
        return procSet;
    }

    /**
     * No category and no procedure set.
     */
    public boolean isEmpty() {
        return getExtraEntries().isEmpty() && procSet == null;
    }

    @Override
    protected void writeProperties(ObjectReference ref, PdfDocumentWriter w) throws IOException {
        super.writeProperties(ref, w);
        if (procSet != null) {
            ObjectWriteOptions names = new ObjectWriteOptions();
            names.setFlags(8);
            writeName("ProcSet", ref, w);
            writeObject(procSet.getNames(), ref, w, names);
            w.getWriter().println();
        }
    }
}
