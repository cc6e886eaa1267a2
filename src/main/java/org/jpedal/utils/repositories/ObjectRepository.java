/*
 * Last-in-first-out store backed by an ArrayList; the constructor's size is only the initial
 * capacity, not a limit.
 */
package org.jpedal.utils.repositories;

import java.util.ArrayList;
import java.util.List;

/**
 * stack of objects: the last added is pulled first
 */
public class ObjectRepository {

    private final List<Object> items;

    public ObjectRepository(final int size) {
        items = new ArrayList<>(size);
    }

    public void addElement(final Object value) {
        items.add(value);
    }

    public Object pull() {
        // An empty store yields null, so a stored null cannot be told apart from an empty store.
        return items.isEmpty() ? null : items.remove(items.size() - 1);
    }
}
