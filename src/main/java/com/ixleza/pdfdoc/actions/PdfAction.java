/*
 * Base of the actions of a generated document. Each subclass turns itself into a mid-level Action
 * for the page being projected, and fromMLAction makes the matching subclass from an Action read
 * from a source document. Only URI and GoTo actions are read; any other kind gives null.
 */
package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.generating.rendering.ProjectionContext;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.GoToAction;
import com.ixleza.pdfdoc.midlevel.URIAction;

import java.net.URI;

/**
 * An action of a generated document, such as an annotation runs when it is clicked.
 */
public abstract class PdfAction {

    /** The mid-level action dictionary of this action, for the page being projected. */
    public abstract Action toMLAction(ProjectionContext context);

    /** The action of a mid-level action dictionary, or null for a kind that has none here. */
    public static PdfAction fromMLAction(Action action, ImportedObjectManager importedObjects) {
        // URI.create throws an IllegalArgumentException for a malformed URI string, and nothing
        // here catches it.
        if (action instanceof URIAction)
            return new PdfURIAction(URI.create(((URIAction) action).getURI()));
        // The destination's page is looked up among the imported pages, so a page that is not one
        // of them gives index -1.
        if (action instanceof GoToAction)
            return new PdfGoToAction(PdfDestination.fromMLDestination(((GoToAction) action).getD(), importedObjects));
        return null;
    }
}
