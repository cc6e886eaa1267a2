/*
 * Holds one immutable value, which may be null.
 */
package com.ixleza.pdfdoc.internals;

/**
 * A value that may be absent.
 */
public class Nullable<T> {
    private final T value;

    public Nullable(T value) {
        this.value = value;
    }

    public T get() {
        // Null when the value is absent.
        return value;
    }
}
