/*
 * Holds the flags and default value of a property, with copy constructors that take the flags from
 * another instance and either keep or replace its default.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The flags and default value a property is read and written with.
 */
public class ObjectWriteOptions {
    private int flags;
    private Object defaultValue;

    public ObjectWriteOptions() {
    }

    public ObjectWriteOptions(ObjectWriteOptions other) {
        this(other, other.defaultValue);
    }

    /**
     * Copies only the flags from other; the default is the one given, so passing null clears it.
     */
    public ObjectWriteOptions(ObjectWriteOptions other, Object defaultValue) {
        this.flags = other.flags;
        this.defaultValue = defaultValue;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
