/*
 * Wraps a key set of a ConcurrentHashMap, so add returns false for an element already present, and
 * null elements throw NullPointerException.
 */
package com.bea.netuix.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A set that many threads may use at once.
 */
public class ConcurrentHashSet<E> {
    private final Set<E> elements = ConcurrentHashMap.newKeySet();

    public boolean add(E e) {
        return elements.add(e);
    }

    public boolean contains(Object o) {
        return elements.contains(o);
    }

    public boolean remove(Object o) {
        return elements.remove(o);
    }

    public int size() {
        return elements.size();
    }
}
