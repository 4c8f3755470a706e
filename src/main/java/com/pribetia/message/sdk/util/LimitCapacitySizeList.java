package com.pribetia.message.sdk.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list that keeps at most capacity elements: adding past it drops the oldest ones, at the head.
 */
public class LimitCapacitySizeList<E> extends ArrayList<E> {

    private final int capacity;

    public LimitCapacitySizeList(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(E e) {
        boolean added = super.add(e);
        trim();
        return added;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean added = super.addAll(c);
        trim();
        return added;
    }

    private void trim() {
        if (size() > capacity) {
            removeRange(0, size() - capacity);
        }
    }
}
