/*
 * Lists the action kinds and turns each constant into its PDF name.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The kinds of actions (the S entry).
 */
public enum ActionType {
    NAMED, HIDE, JAVA_SCRIPT, RESET_FORM, SUBMIT_FORM, GO_TO,
    URI;

    /**
     * The PDF name: URI as it is, the others their words joined with capitals (GO_TO: GoTo).
     */
    public String nameString() {
        // The general rule would give "Uri", so URI is returned unchanged.
        if (this == URI) {
            return name();
        }
        StringBuilder sb = new StringBuilder();
        for (String part : name().split("_")) {
            // Keeps the first letter of each underscore-separated word and lowercases the rest, so
            // JAVA_SCRIPT gives "Java" and "Script", joined as "JavaScript".
            sb.append(part.charAt(0)).append(part.substring(1).toLowerCase());
        }
        return sb.toString();
    }
}
