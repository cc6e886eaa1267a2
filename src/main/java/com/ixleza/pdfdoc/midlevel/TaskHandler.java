/*
 * One method, called with the clone services and each phase's event.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A task run by the clone services at the phases of writing; true once it has done its work.
 */
public interface TaskHandler<T> {
    boolean task(CloneServices cloner, TaskEvent<T> e);
}
