/*
 * Kinds an action can report through getActionType; only JavaScript is listed.
 */
package com.ixleza.pdfdoc.actions;

/**
 * The kinds of actions of a generated document that say what they are.
 */
public enum PdfActionType {
    JAVA_SCRIPT
}
