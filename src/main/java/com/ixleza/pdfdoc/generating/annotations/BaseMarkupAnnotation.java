/*
 * Adds the intent of markup annotations to the base conversion. After the base has copied the
 * common properties, the IT entry is read or written whenever the mid-level annotation is an
 * AnnotationMemo. For other mid-level types, no intent is read or written in either direction.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.ProjectionContext;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.midlevel.ActionTarget;
import com.ixleza.pdfdoc.midlevel.AnnotationMemo;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.PageNode;

/**
 * A markup annotation: one with an intent (IT).
 */
public abstract class BaseMarkupAnnotation extends BaseAnnotation {
    private AnnotationIntent intent;

    public final AnnotationIntent getIntent() {
        return intent;
    }

    public final void setIntent(AnnotationIntent intent) {
        this.intent = throwIfReadOnly(intent);
    }

    @Override
    public void initializeFromMLAnnot(PdfGeneratedPage ownerPage, GlobalResources resources, DocumentReader reader,
            PageNode page, ActionTarget mlAnnot, ImportedObjectManager importedObjects) {
        super.initializeFromMLAnnot(ownerPage, resources, reader, page, mlAnnot, importedObjects);
        // A null result means the annotation is not an AnnotationMemo; the intent is then left as
        // it was.
        AnnotationMemo markup = (AnnotationMemo) TypeCast.as(mlAnnot, AnnotationMemo.class);
        if (markup != null)
            setIntent(AnnotationIntent.fromMLAnnotIntent(markup.getIT()));
    }

    @Override
    public void projectProperties(ActionTarget mlAnnot, PdfPageRenderer renderer, ProjectionContext context) {
        // The base properties are projected first, so the mid-level annotation already has its
        // rect, contents, appearance and actions.
        super.projectProperties(mlAnnot, renderer, context);
        AnnotationMemo markup = (AnnotationMemo) TypeCast.as(mlAnnot, AnnotationMemo.class);
        if (markup != null)
            markup.setIT(intent == null ? null : intent.toMLAnnotIntent());
    }
}
