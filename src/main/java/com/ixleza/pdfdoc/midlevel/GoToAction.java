/*
 * The constructor fixes the action type to GO_TO; the destination D stays null until setD is
 * called.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * An action that goes to a destination.
 */
public class GoToAction extends Action {
    private ExplicitDestination d;

    public GoToAction() {
        setS(ActionType.GO_TO);
    }

    @PdfProperty
    public final ExplicitDestination getD() {
        return d;
    }

    public final void setD(ExplicitDestination value) {
        d = value;
    }
}
