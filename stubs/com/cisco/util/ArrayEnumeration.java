/* Replacement for the maker's com.cisco.util.ArrayEnumeration class, written from the project's calls. */
package com.cisco.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates an array in order; a null array is empty.
 */
public class ArrayEnumeration implements Enumeration {
    private final Object[] array;
    private int index;

    public ArrayEnumeration(Object[] array) {
        this.array = array;
    }

    public boolean hasMoreElements() {
        return array != null && index < array.length;
    }

    public Object nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        return array[index++];
    }
}
