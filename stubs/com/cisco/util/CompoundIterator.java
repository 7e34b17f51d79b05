/* Replacement for the maker's com.cisco.util.CompoundIterator class, written from the project's calls. */
package com.cisco.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields the elements of the given iterators one iterator after the other, in the collection's
 * order. The collection is copied when this is built.
 */
public class CompoundIterator implements Iterator {
    private final Iterator parts;
    private Iterator current;

    public CompoundIterator(Collection iterators) {
        this.parts = new ArrayList(iterators).iterator();
    }

    public boolean hasNext() {
        while (current == null || !current.hasNext()) {
            if (!parts.hasNext()) {
                return false;
            }
            current = (Iterator) parts.next();
        }
        return true;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return current.next();
    }
}
