package com.ixleza.pdfdoc.midlevel;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What copying objects between documents keeps: each original's copy, and the tasks to run at the phases of
 * writing (a task is dropped once it reports its work done).
 */
public class CloneServices {
    private final Map<Object, Object> copies = new IdentityHashMap<>();
    private final List<Object[]> tasks = new ArrayList<>();

    public void addCopy(Object original, Object copy) {
        copies.put(original, copy);
    }

    /**
     * The copy of an original, or the object itself if it has none.
     */
    public Object getObject(Object original) {
        Object copy = copies.get(original);
        return copy == null ? original : copy;
    }

    public <T> void registerTask(TaskHandler<T> handler, T memo) {
        tasks.add(new Object[] {handler, memo});
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void processTasks(CloneTaskPhase phase, Object sender) {
        for (Iterator<Object[]> it = new ArrayList<>(tasks).iterator(); it.hasNext();) {
            Object[] t = it.next();
            if (((TaskHandler) t[0]).task(this, new TaskEvent(phase, sender, t[1]))) {
                tasks.remove(t);
            }
        }
    }

    /**
     * Registers a task with its object, to run at the phases of writing like any other task.
     */
    public <T> void registerDeferredTask(DeferredTask<T> task) {
        registerTask(task.getHandler(), task.getMemo());
    }
}
