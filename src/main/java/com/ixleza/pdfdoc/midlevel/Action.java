package com.ixleza.pdfdoc.midlevel;

/**
 * Base of the action dictionaries.
 */
public abstract class Action extends DelayableObject {
    private ActionType s;
    private Action next;

    @PdfProperty(flags = 12)
    public final String getType() {
        return "Action";
    }

    public static String defaultType() {
        return "Action";
    }

    @PdfProperty(flags = 8)
    public final ActionType getS() {
        return s;
    }

    public final void setS(ActionType value) {
        s = value;
    }

    @PdfProperty(flags = 4, version = 1.2)
    public final Action getNext() {
        return next;
    }

    public final void setNext(Action value) {
        next = value;
    }
}
