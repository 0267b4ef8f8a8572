/*
 * A list that keeps only the most recent capacity items added through add(T).
 */
package com.galsanix.roc.util;

import java.util.ArrayList;

public class LatestArrayList<T> extends ArrayList<T> {

    private int mCapacity;

    public LatestArrayList(int capacity) {
        super(capacity);
        mCapacity = capacity;
    }

    @Override
    public boolean add(T object) {
        // With capacity 3 holding [a,b,c], adding d removes a first, giving [b,c,d].
        if (size() == mCapacity) {
            remove(0);
        }
        return super.add(object);
    }
}
