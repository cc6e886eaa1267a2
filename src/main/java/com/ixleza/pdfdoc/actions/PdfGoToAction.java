/*
 * Goes to a destination. When projected, it becomes a mid-level GoToAction whose D entry is the
 * destination converted with the same projection context.
 */
package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.generating.rendering.ProjectionContext;
import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.GoToAction;

/**
 * An action that goes to a destination in the document.
 */
public class PdfGoToAction extends PdfAction {
    /**
     * Set once by the constructor.
     */
    private final PdfDestination destination;

    public PdfGoToAction(PdfDestination destination) {
        this.destination = destination;
    }

    public final PdfDestination getDestination() {
        return destination;
    }

    @Override
    public Action toMLAction(ProjectionContext context) {
        GoToAction action = new GoToAction();
        // The destination is converted with this same context, so its page index resolves against
        // the document being projected.
        action.setD(destination.toMLDestination(context));
        return action;
    }
}
