/*
 * Base of the annotations of a generated page. It holds the properties every kind shares and moves
 * them between this model and a mid-level annotation dictionary. Reading fills the bounds,
 * contents, appearance and action chain from an ActionTarget. Writing starts from the empty
 * dictionary a subclass makes and copies the same properties back, turning the click actions into
 * a first action plus a Next list. Subclasses extend both directions with their own properties,
 * calling the base first, as BaseMarkupAnnotation does.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.actions.PdfAction;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.ProjectionContext;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.ActionTarget;
import com.ixleza.pdfdoc.midlevel.AnnotationAppearance;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.PageNode;
import com.ixleza.validation.ProblemList;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * An annotation of a generated page: its bounds, text, appearance and the actions a click runs. It becomes
 * its mid-level dictionary (makeFinalAnnot, then projectProperties) and is read from one (initializeFromMLAnnot).
 */
public abstract class BaseAnnotation {
    /**
     * Starts as empty bounds rather than null.
     */
    private PdfBounds bounds = PdfBounds.empty();
    private String contents;
    /**
     * Kept exactly as read. There is no setter, so only initializeFromMLAnnot sets it.
     */
    private AnnotationAppearance appearance;
    /**
     * Ordered: when written, the first entry becomes the A action and the rest become its Next
     * list.
     */
    private final List<PdfAction> clickActions = new ArrayList<PdfAction>();

    /** The mid-level dictionary of this kind of annotation, still empty. */
    public abstract ActionTarget makeFinalAnnot();

    /** Adds the problems of the annotation's properties to the list; the common ones have none. */
    protected void validateProperties(ProblemList problems, PageRepairContext context) {
    }

    /** Takes the properties of a mid-level annotation read from a page of a document. */
    public void initializeFromMLAnnot(PdfGeneratedPage ownerPage, GlobalResources resources, DocumentReader reader,
            PageNode page, ActionTarget mlAnnot, ImportedObjectManager importedObjects) {
        Rectangle2D.Float rect = mlAnnot.getRect();
        // The rectangle's origin becomes left and bottom, and its size becomes width and height.
        // For example, a rect at (10, 20) sized 100 by 50 gives bounds 10, 20, 100, 50.
        setBounds(new PdfBounds(rect.x, rect.y, rect.width, rect.height));
        setContents(mlAnnot.getContents());
        appearance = mlAnnot.getAP();
        // Existing click actions are kept, so reading the same annotation twice adds its actions
        // again.
        addClickActions(mlAnnot.getA(), importedObjects);
    }

    /** Adds the click action of a mid-level action, then those of the actions that follow it, in order. */
    private void addClickActions(Action action, ImportedObjectManager importedObjects) {
        if (action == null)
            return;
        PdfAction clickAction = PdfAction.fromMLAction(action, importedObjects);
        // A kind that fromMLAction does not know gives null and is skipped, but the actions in its
        // Next list are still read.
        if (clickAction != null)
            clickActions.add(clickAction);
        // An action's own Next list is read before its siblings, so a tree of actions is flattened
        // in pre-order.
        if (action.getNext() != null)
            for (Action next : action.getNext())
                addClickActions(next, importedObjects);
    }

    /** Gives the mid-level annotation made by makeFinalAnnot the properties of this one. */
    public void projectProperties(ActionTarget mlAnnot, PdfPageRenderer renderer, ProjectionContext context) {
        // Each bound is narrowed from double to float for the mid-level rectangle.
        mlAnnot.setRect(new Rectangle2D.Float((float) bounds.getLeft(), (float) bounds.getBottom(), (float) bounds.getWidth(),
                (float) bounds.getHeight()));
        mlAnnot.setContents(contents);
        mlAnnot.setAP(appearance);
        // Rebuilds the chain as one level: the first click action becomes A and all later ones
        // become its Next list, so a nested Next tree that was read in is written back flat. With
        // no click actions, A is set to null.
        Action first = null;
        List<Action> next = new ArrayList<Action>();
        for (PdfAction clickAction : clickActions) {
            Action action = clickAction.toMLAction(context);
            if (first == null)
                first = action;
            else
                next.add(action);
        }
        // Set only when there are later actions, which also means first is not null here.
        if (!next.isEmpty())
            first.setNext(next);
        mlAnnot.setA(first);
    }

    /** Throws unless the mid-level annotation is of the type this kind of annotation becomes. */
    protected final void throwOnIncorrectAnnotationType(ActionTarget mlAnnot, Class<?> type) {
        // The exception's message is the simple name of the expected type.
        if (!type.isInstance(mlAnnot))
            throw new IllegalArgumentException(type.getSimpleName());
    }

    /** The value a setter stores. No annotation is made read-only here, so none is refused. */
    protected final <T> T throwIfReadOnly(T value) {
        return value;
    }

    public final PdfBounds getBounds() {
        return bounds;
    }

    public final void setBounds(PdfBounds bounds) {
        // Goes through throwIfReadOnly like every setter, which passes the value on unchanged.
        this.bounds = throwIfReadOnly(bounds);
    }

    public final String getContents() {
        return contents;
    }

    public final void setContents(String contents) {
        this.contents = throwIfReadOnly(contents);
    }

    /** The appearance streams (AP) the annotation was read with, or null. */
    public final AnnotationAppearance getAppearance() {
        return appearance;
    }

    /**
     * The live list; adding to it changes what projectProperties writes.
     */
    public final List<PdfAction> getClickActions() {
        return clickActions;
    }
}
