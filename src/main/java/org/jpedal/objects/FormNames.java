/*
 * Holds a form's name and its field names and values as parallel arrays. The constructor keeps the
 * arrays passed in and the getters return those same arrays, so changes to them show through.
 */
package org.jpedal.objects;

/**
 * Names and values of the form fields of the open file, and the name of the form.
 */
public class FormNames {

    private final String name;

    private final String[] fieldNames;

    private final String[] fieldValues;

    public FormNames(final String name, final String[] fieldNames, final String[] fieldValues) {
        this.name = name;
        this.fieldNames = fieldNames;
        this.fieldValues = fieldValues;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public String[] getFieldValues() {
        return fieldValues;
    }

    public String getName() {
        return name;
    }
}
