/* Replacement for the maker's com.cisco.util.SerializableIterator class, written from the project's calls. */
package com.cisco.util;

import java.io.Serializable;
import java.util.Iterator;

/**
 * A Serializable Iterator that hands every call to the iterator it wraps.
 */
public class SerializableIterator implements Iterator, Serializable {
    private final Iterator iterator;

    public SerializableIterator(Iterator iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public Object next() {
        return iterator.next();
    }

    public void remove() {
        iterator.remove();
    }
}
