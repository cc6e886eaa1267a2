/*
 * Keeps deferred tasks as pairs of handler and memo and runs them at each writing phase.
 * processTasks passes each handler the phase, the sender and its memo, and keeps the task only
 * while the handler returns false.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What copying objects between documents keeps: the tasks to run at the phases of writing (a task is dropped
 * once it reports its work done).
 */
public class CloneServices {
    private final List<Object[]> tasks = new ArrayList<>();

    /**
     * The copy of an original: nothing makes copies, so the object itself.
     */
    public Object getObject(Object original) {
        return original;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void processTasks(CloneTaskPhase phase, Object sender) {
        // Walking a copy lets tasks be removed during the pass. A task that a handler registers
        // mid-pass first runs at the next call.
        for (Iterator<Object[]> it = new ArrayList<>(tasks).iterator(); it.hasNext();) {
            Object[] t = it.next();
            if (((TaskHandler) t[0]).task(this, new TaskEvent(phase, sender, t[1]))) {
                // Entries are arrays, so removal matches this exact pair, never an equal one.
                tasks.remove(t);
            }
        }
    }

    /**
     * Registers a task with its object, to run at the phases of writing.
     */
    public <T> void registerDeferredTask(DeferredTask<T> task) {
        tasks.add(new Object[] {task.getHandler(), task.getMemo()});
    }
}
