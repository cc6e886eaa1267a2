package com.ixleza.pdfdoc.midlevel;

/**
 * Base of a form field's parent.
 */
public abstract class FieldParent extends DelayableObject {
}
