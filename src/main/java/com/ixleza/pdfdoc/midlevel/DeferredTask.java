/*
 * Pairs a task handler with the object it receives; both are fixed at construction and only read
 * afterwards through the two getters.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A task and its object, registered with the clone services to run once the file is written.
 */
public class DeferredTask<T> {
    private final TaskHandler<T> handler;
    private final T memo;

    public DeferredTask(TaskHandler<T> handler, T memo) {
        this.handler = handler;
        this.memo = memo;
    }

    public TaskHandler<T> getHandler() {
        return handler;
    }

    public T getMemo() {
        return memo;
    }
}
