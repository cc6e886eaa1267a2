/*
 * An action that opens a URI, projected as a mid-level URIAction whose URI is the string form of
 * the stored java.net.URI.
 */
package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.generating.rendering.ProjectionContext;
import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.URIAction;

import java.net.URI;

/**
 * An action that follows a URI.
 */
public class PdfURIAction extends PdfAction {
    private final URI uri;

    public PdfURIAction(URI uri) {
        this.uri = uri;
    }

    public final URI getUri() {
        return uri;
    }

    @Override
    public Action toMLAction(ProjectionContext context) {
        URIAction action = new URIAction();
        // For a URI made from a string, toString gives that string back, so an action read by
        // PdfAction.fromMLAction is written with the same text.
        action.setURI(uri.toString());
        return action;
    }
}
