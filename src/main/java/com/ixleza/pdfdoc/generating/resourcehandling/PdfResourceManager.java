/*
 * Keeps named resources of one kind in insertion order. The unnamed add scans the existing entries
 * with the subclass's resourcesMatch and reuses the name of a match, otherwise it generates a
 * fresh name; the named add refuses a name already taken.
 */
package com.ixleza.pdfdoc.generating.resourcehandling;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds a document's resources of one kind under their names. A resource added
 * without a name gets the prefix and a number, unless a matching resource is
 * already there: then that one's name is returned.
 */
public abstract class PdfResourceManager<R> {
    private final String prefix;
    private final Map<String, R> resources = new LinkedHashMap<String, R>();
    private int counter;

    protected PdfResourceManager(String prefix) {
        this.prefix = prefix;
    }

    protected abstract PdfResourceClass getResourceClass();

    protected abstract boolean resourcesMatch(R r1, R r2);

    public String add(R resource) {
        // A linear scan, so adding n distinct resources costs about n²/2 match checks.
        for (Map.Entry<String, R> entry : resources.entrySet())
            if (resourcesMatch(entry.getValue(), resource))
                return entry.getKey();
        String name;
        // Skips names taken through the named add: with prefix "F" and "F1" already added by name,
        // the counter moves on to 2 and "F2" is used.
        do {
            name = prefix + ++counter;
        } while (resources.containsKey(name));
        resources.put(name, resource);
        return name;
    }

    /** Adds the resource under the name, which must not be taken. */
    public void add(String name, R resource) {
        if (resources.containsKey(name))
            throw new IllegalArgumentException(name);
        resources.put(name, resource);
    }

    public R get(String name) {
        return resources.get(name);
    }

    public boolean contains(String name) {
        return resources.containsKey(name);
    }

    /**
     * The counter never goes down, so after "F1" is removed and the counter has reached 3, the
     * next unnamed add gives "F4" and "F1" is not reissued.
     */
    public void remove(String name) {
        resources.remove(name);
    }

    public Set<String> getNames() {
        return resources.keySet();
    }
}
