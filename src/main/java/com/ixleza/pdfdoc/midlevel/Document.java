/*
 * Holds the catalog's entries as annotated properties that DelayableObject reads and writes, plus
 * a list of destinations waiting for the page tree. That list is not a PdfProperty and so is never
 * written. Most entries carry flag 4, so they are omitted when null or at their default. Pages,
 * Outlines, Dests and Metadata carry flag 1 and are written as references, and an entry with a
 * version makes the writer check its PDF version when it has a value. OpenAction's class is chosen
 * from the entry's content because its getter returns Object.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.PdfObjectArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The document catalog.
 */
public class Document extends DelayableObject {
    private PageTree pages;
    private PdfOutline outlines;
    /**
     * Starts at USE_NONE, which equals defaultPageMode, so with flag 4 set (12 = 8 | 4) it is
     * written only after being changed.
     */
    private PageMode pageMode = PageMode.USE_NONE;
    private ViewerPreferences viewerPreferences;
    private Object openAction;
    private NameDictionary names;
    private NamedDestinations dests;
    private XmpMetadata metadata;
    private PdfObjectArray outputIntents;
    private DocumentPermissions perms;
    /**
     * Final and created here, so callers add to it through getToDo.
     */
    private final List<PendingDestination> toDo = new ArrayList<>();

    @PdfProperty(flags = 8)
    public final PdfElementType getType() {
        // Always CATALOG, whatever was read; having no setter, the read value is dropped.
        return PdfElementType.CATALOG;
    }

    @PdfProperty(flags = 1)
    public final PageTree getPages() {
        return pages;
    }

    public final void setPages(PageTree value) {
        pages = value;
    }

    @PdfProperty(flags = 5)
    public final PdfOutline getOutlines() {
        return outlines;
    }

    public final void setOutlines(PdfOutline value) {
        outlines = value;
    }

    @PdfProperty(flags = 12)
    public final PageMode getPageMode() {
        return pageMode;
    }

    public final void setPageMode(PageMode value) {
        pageMode = value;
    }

    /**
     * Found by optionsOf through the name default plus the key, so the method name must stay in
     * step with the getter.
     */
    public static PageMode defaultPageMode() {
        return PageMode.USE_NONE;
    }

    @PdfProperty(flags = 4, version = 1.2)
    public final ViewerPreferences getViewerPreferences() {
        return viewerPreferences;
    }

    public final void setViewerPreferences(ViewerPreferences value) {
        viewerPreferences = value;
    }

    /**
     * The open action: an action or a destination.
     */
    @PdfProperty(flags = 4, version = 1.1)
    public final Object getOpenAction() {
        return openAction;
    }

    public final void setOpenAction(Object value) {
        openAction = value;
    }

    @Override
    protected Class<?> getSuggestedType(DocumentReader reader, String name, com.ixleza.internals.reflection.PropertyAccessor property,
            PdfObject value, PdfDictionary dict, ObjectReference ref) {
        if (name.equals("OpenAction")) {
            // The entry may be a reference. Dereferencing it lets a dictionary select Action,
            // while anything else, such as an array, becomes an ExplicitDestination.
            PdfObject v = reader.dereferenceFileObjectIfNeeded(value);
            return v instanceof PdfDictionary ? Action.class : ExplicitDestination.class;
        }
        return super.getSuggestedType(reader, name, property, value, dict, ref);
    }

    @PdfProperty(flags = 4, version = 1.2)
    public final NameDictionary getNames() {
        return names;
    }

    public final void setNames(NameDictionary value) {
        names = value;
    }

    @PdfProperty(flags = 5, version = 1.1)
    public final NamedDestinations getDests() {
        return dests;
    }

    public final void setDests(NamedDestinations value) {
        dests = value;
    }

    @PdfProperty(flags = 5, version = 1.4)
    public final XmpMetadata getMetadata() {
        return metadata;
    }

    public final void setMetadata(XmpMetadata value) {
        metadata = value;
    }

    /**
     * elementClass is passed to realize as the class of each array element when reading.
     */
    @PdfProperty(flags = 4, version = 1.4, elementClass = OutputIntent.class)
    public final PdfObjectArray getOutputIntents() {
        return outputIntents;
    }

    public final void setOutputIntents(PdfObjectArray value) {
        outputIntents = value;
    }

    @PdfProperty(flags = 4, version = 1.5)
    public final DocumentPermissions getPerms() {
        return perms;
    }

    public final void setPerms(DocumentPermissions value) {
        perms = value;
    }

    /**
     * Destinations waiting for the page tree.
     */
    public final List<PendingDestination> getToDo() {
        return toDo;
    }
}
