/*
 * A mutable event record handed to tasks; memo carries the task's typed object, such as the
 * document writer.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A phase of writing as a task sees it: the phase, the object being written and the task's own object.
 */
public class TaskEvent<T> {
    public CloneTaskPhase eventType;
    public Object sender;
    public T memo;

    public TaskEvent(CloneTaskPhase eventType, Object sender, T memo) {
        this.eventType = eventType;
        this.sender = sender;
        this.memo = memo;
    }
}
