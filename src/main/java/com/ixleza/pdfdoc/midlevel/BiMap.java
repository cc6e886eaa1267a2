/*
 * Keeps a two-way mapping between ObjectReference keys and objects in two HashMaps, forward and
 * reverse, which add and the remove methods update together so a lookup works from either side.
 * Adding a reference that is already present is ignored, removing from either side drops the pair
 * from both maps, and lookups return null when nothing matches. getTypedEntries collects the
 * mapped objects of one exact runtime class.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

@AtalaInternal
class BiMap {
    HashMap<ObjectReference, Object> forward;
    HashMap<Object, ObjectReference> reverse;

    public BiMap() {
        forward = new HashMap<ObjectReference, Object>();
        reverse = new HashMap<Object, ObjectReference>();
    }

    public boolean contains(ObjectReference ref) {
        if (ref==null) throw new IllegalArgumentException(strings[2]);
        return forward.containsKey(ref);
    }

    /**
     * Java picks this overload by static type, so an ObjectReference held in an Object variable is
     * looked up among the mapped objects, not among the references.
     */
    public boolean contains(Object obj) {
        return reverse.containsKey(obj);
    }

    public Set<Object> keySet() {
        // Returns the mapped objects, not the references, as the HashMap's live key view.
        return reverse.keySet();
    }

    public Object get(ObjectReference ref) {
        if (!contains(ref)) return null;
        return forward.get(ref);
    }

    public ObjectReference get(Object obj) {
        if (!contains(obj)) return null;
        return reverse.get(obj);
    }

    public void add(ObjectReference ref, Object obj) {
        if (ref == null) throw new IllegalArgumentException(strings[0]);
        // The first object stored for a reference stays; a later add with the same reference
        // changes nothing.
        if (contains(ref)) return;
        forward.put(ref, obj);
        reverse.put(obj, ref);
    }

    private void removeEntry(ObjectReference ref, Object obj) {
        forward.remove(ref);
        reverse.remove(obj);
    }

    public void remove(ObjectReference ref) {
        if (ref==null) throw new IllegalArgumentException(strings[1]);
        // The stored object is looked up first so that its reverse entry can be removed along with
        // the forward one.
        if (contains(ref))
             removeEntry(ref, forward.get(ref));
     }

    public void remove(Object obj) {
        if (obj==null) throw new IllegalArgumentException("");
        if (contains(obj)) removeEntry(reverse.get(obj), obj);
    }

    public <T> List<T> getTypedEntries(Class<T> clazz) {
        ArrayList<T> list = new ArrayList<T>();
        for (Object obj : reverse.keySet()) {
            // only entries of exactly this class are taken
            if (obj.getClass() == clazz)
            {
                // The class matches exactly, so this cast cannot fail; instances of subclasses of
                // clazz are skipped by the == test.
                list.add(clazz.cast(obj));
            }
        }
        return list;
    }


    private final static String[] strings = decodeStrings("", "", "");

    // the strings are stored XOR-masked with a mask that cycles every five characters
    private static String[] decodeStrings(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (chars[position] ^ mask(position));
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    private static int mask(int position) {
        switch (position % 5) {
            case 0:
                return 47;
            case 1:
                return 5;
            case 2:
                return 94;
            case 3:
                return 11;
            default:
                return 100;
        }
    }


}
