package com.jaltalin.linkus.libs.widget;

import java.util.ArrayList;

/**
 * A list that keeps at most maxSize elements: adding to a full list drops the oldest element.
 * Adding an element already in the list moves it to the end instead of adding it twice.
 */
public class BoundedList<T> extends ArrayList<T> {
    private final int maxSize;

    public BoundedList(int maxSize) {
        super(maxSize);
        this.maxSize = maxSize;
    }

    @Override
    public synchronized boolean add(T element) {
        remove(element);
        while (size() >= maxSize && !isEmpty()) {
            remove(0);
        }
        return super.add(element);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }
}
