/*
 * Owns one StateStack, created with the capture and seeded with a blank GraphicsState, so
 * getCurrent is never null here.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Takes the graphics state out of a page's display list: the stack of saved states, the current one on top.
 */
public class GraphicsStateCapture {
    private final StateStack gs = new StateStack();

    public StateStack getGS() {
        return gs;
    }

    /**
     * The saved graphics states; it starts with the initial state.
     */
    public static class StateStack {
        private final Deque<GraphicsState> states = new ArrayDeque<>();

        /**
         * Package-private, so only code in this package creates stacks.
         */
        StateStack() {
            states.push(new GraphicsState());
        }

        public GraphicsState getCurrent() {
            // ArrayDeque push and peek both work at the head, so this returns the most recently
            // pushed state.
            return states.peek();
        }
    }
}
