/*
 * An action preset to type URI that holds the target URI text.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * An action that resolves a URI.
 */
public class URIAction extends Action {
    private String uri;

    public URIAction() {
        setS(ActionType.URI);
    }

    @PdfProperty
    public final String getURI() {
        return uri;
    }

    public final void setURI(String value) {
        uri = value;
    }
}
