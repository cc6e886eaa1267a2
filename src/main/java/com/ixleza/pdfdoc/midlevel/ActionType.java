package com.ixleza.pdfdoc.midlevel;

/**
 * The kinds of actions (the S entry).
 */
public enum ActionType {
    NAMED, HIDE, JAVA_SCRIPT, RESET_FORM, SUBMIT_FORM, GO_TO
}
