/* Replacement for the maker's com.cisco.util.TrackableArrayList class, written from the project's calls. */
package com.cisco.util;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * An ArrayList that tracks changes as TrackableList says. The element flags follow add(Object),
 * set, remove(int) and remove(Object), and shift with removed elements.
 */
public class TrackableArrayList extends ArrayList implements TrackableList {
    private final BitSet flags = new BitSet();
    private boolean modified;

    public TrackableArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public boolean add(Object o) {
        super.add(o);
        flags.set(size() - 1);
        modified = true;
        return true;
    }

    public Object set(int index, Object o) {
        Object old = super.set(index, o);
        flags.set(index);
        modified = true;
        return old;
    }

    public Object remove(int index) {
        Object old = super.remove(index);
        for (int i = index; i <= size(); i++) {
            flags.set(i, flags.get(i + 1));
        }
        modified = true;
        return old;
    }

    public boolean remove(Object o) {
        int index = indexOf(o);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
        flags.clear();
        if (modified) {
            flags.set(0, size());
        }
    }

    public void setModified(int index, boolean modified) {
        flags.set(Objects.checkIndex(index, size()), modified);
        if (modified) {
            this.modified = true;
        }
    }

    public ListIterator listIterator(boolean modifiedOnly) {
        return modifiedOnly ? new ModifiedIterator() : listIterator();
    }

    /**
     * Walks the elements flagged when it was built, reading their current values; it cannot
     * change the list.
     */
    private class ModifiedIterator implements ListIterator {
        private final int[] indexes = flags.stream().filter(i -> i < size()).toArray();
        private int cursor;

        public boolean hasNext() {
            return cursor < indexes.length;
        }

        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return get(indexes[cursor++]);
        }

        public int nextIndex() {
            return hasNext() ? indexes[cursor] : size();
        }

        public boolean hasPrevious() {
            return cursor > 0;
        }

        public Object previous() {
            if (!hasPrevious()) {
                throw new NoSuchElementException();
            }
            return get(indexes[--cursor]);
        }

        public int previousIndex() {
            return hasPrevious() ? indexes[cursor - 1] : -1;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public void set(Object o) {
            throw new UnsupportedOperationException();
        }

        public void add(Object o) {
            throw new UnsupportedOperationException();
        }
    }
}
