/*
 * An action that holds JavaScript source text. It is projected as a mid-level JavaScriptAction
 * built from that text, and getActionType reports it as JAVA_SCRIPT.
 */
package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.generating.rendering.ProjectionContext;
import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.JavaScriptAction;

/**
 * An action that runs JavaScript code.
 */
public class PdfJavaScriptAction extends PdfAction {
    private final String code;

    public PdfJavaScriptAction(String code) {
        this.code = code;
    }

    public final String getCode() {
        return code;
    }

    public PdfActionType getActionType() {
        return PdfActionType.JAVA_SCRIPT;
    }

    @Override
    public Action toMLAction(ProjectionContext context) {
        // No projection context is needed: the code is passed on as given, with no page to
        // resolve.
        return new JavaScriptAction(code);
    }
}
