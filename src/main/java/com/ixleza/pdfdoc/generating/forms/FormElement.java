/*
 * Tree of form fields and widgets. Each element links to its parent when built and adds itself to
 * that parent's children. The full name is built by walking up the parent chain. The name and the
 * required and read-only flags are plain mutable values.
 */
package com.ixleza.pdfdoc.generating.forms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A field of a form, or a widget of one: its partial name, the field it belongs to and the fields that
 * belong to it, and whether a value is required or may not be changed.
 */
public abstract class FormElement {
    private String fieldName;
    private final FormElement parentField;
    /**
     * Filled only by the constructors of child elements; the getter returns this list itself, so
     * callers can change it.
     */
    private final List<FormElement> childFields = new ArrayList<FormElement>();
    private boolean isFieldRequired;
    private boolean isFieldReadOnly;

    /** An element that becomes the last child of the parent field (none for a field of the form itself). */
    protected FormElement(FormElement parentField) {
        this.parentField = parentField;
        // Registration happens before a subclass constructor body runs, so for that time the
        // parent holds a child that is not fully built.
        if (parentField != null)
            parentField.childFields.add(this);
    }

    /** The partial name, or null for an element that shares its parent's name. */
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) throws IOException {
        // This body only stores the name and throws nothing, though an override may throw, as the
        // clause allows.
        this.fieldName = fieldName;
    }

    /** The partial names of the parents and of this element, joined by periods. */
    public String getFieldFullName() {
        // E.g. a root named address, a child named city and an unnamed widget under city: the
        // child gives address.city, and the widget gives address.city as well, because a null name
        // takes the parent's full name.
        if (parentField == null)
            return fieldName;
        if (fieldName == null)
            return parentField.getFieldFullName();
        return parentField.getFieldFullName() + "." + fieldName;
    }

    public FormElement getParentField() {
        return parentField;
    }

    public List<FormElement> getChildFields() {
        return childFields;
    }

    public boolean getIsFieldRequired() {
        return isFieldRequired;
    }

    public void setIsFieldRequired(boolean isFieldRequired) {
        this.isFieldRequired = isFieldRequired;
    }

    public boolean getIsFieldReadOnly() {
        return isFieldReadOnly;
    }

    public void setIsFieldReadOnly(boolean isFieldReadOnly) {
        this.isFieldReadOnly = isFieldReadOnly;
    }
}
