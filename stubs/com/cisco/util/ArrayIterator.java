/* Replacement for the maker's com.cisco.util.ArrayIterator class, written from the project's calls. */
package com.cisco.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over an array in order; a null array is empty.
 */
public class ArrayIterator implements Iterator {
    private final Object[] array;
    private int index;

    public ArrayIterator(Object[] array) {
        this.array = array;
    }

    public boolean hasNext() {
        return array != null && index < array.length;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return array[index++];
    }
}
