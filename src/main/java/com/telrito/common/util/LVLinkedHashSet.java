/*
 * Insertion-ordered set whose constructors use a load factor of 0.75 unless one is passed in; the
 * default capacity is 16.
 */
package com.telrito.common.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A LinkedHashSet, load factor 0.75 unless given.
 */
public class LVLinkedHashSet<E> extends LinkedHashSet<E> implements Set<E>, Cloneable, Serializable {
    private static final long serialVersionUID = -8051065677960198908L;

    public LVLinkedHashSet(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public LVLinkedHashSet(int initialCapacity) {
        super(initialCapacity, .75f);
    }

    public LVLinkedHashSet() {
        super(16, .75f);
    }

    public LVLinkedHashSet(Collection<? extends E> c) {
        // Capacity is twice the source size, but at least 11: 3 elements give 11, and 10 elements
        // give 20.
        super(Math.max(2 * c.size(), 11), .75f);
        addAll(c);
    }
}
