/*
 * Keeps one handler per id; registering the same id again replaces the earlier handler.
 */
package org.jpedal.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * handlers the parser calls, by id
 */
public class OperatorTable {

    private final Map<Integer, Object> handlers = new HashMap<>();

    public void register(final int id, final Object handler) {
        handlers.put(id, handler);
    }
}
