/*
 * Holds the entries shared by every action dictionary: the fixed Type, the kind S and the chain of
 * actions that follow. Subclasses add their own entries as further annotated getter and setter
 * pairs.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.List;

/**
 * Base of the action dictionaries.
 */
public abstract class Action extends DelayableObject {
    private ActionType s;
    private List<Action> next;

    @PdfProperty(flags = 12)
    public final String getType() {
        // Always "Action"; defaultType returns the same text, and the two must stay equal.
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

    /**
     * The actions that follow this one, in order (the file may give one action or an array of them).
     */
    @PdfProperty(flags = 4, version = 1.2, elementClass = Action.class)
    public final List<Action> getNext() {
        // Null until set, not an empty list.
        return next;
    }

    public final void setNext(List<Action> value) {
        next = value;
    }
}
