/*
 * Bundles the JavaScript handler, the form data and a context object for the forms. dispose drops
 * all three references so they can be collected, after which the object holds nothing.
 */
package org.jpedal.objects;

import org.jpedal.objects.acroforms.AcroFormData;
import org.jpedal.objects.javascript.JavascriptHandler;

/**
 * JavaScript context of the forms: the handler, the form data and a context object
 */
public class JavascriptContext {

    private JavascriptHandler handler;
    private AcroFormData formData;
    private Object context;

    public JavascriptContext(final JavascriptHandler handler, final AcroFormData formData, final Object context) {
        this.handler = handler;
        this.formData = formData;
        this.context = context;
    }

    public void dispose() {
        handler = null;
        formData = null;
        context = null;
    }
}
