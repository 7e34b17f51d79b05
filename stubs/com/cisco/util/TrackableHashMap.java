/* Replacement for the maker's com.cisco.util.TrackableHashMap class, written from the project's calls. */
package com.cisco.util;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A HashMap that tracks changes as TrackableMap says. The flags follow put, remove(Object) and
 * clear. The iterators of entrySet() and values() walk a copy taken when they are built and cannot
 * change the map; the entries are copies too.
 */
public class TrackableHashMap extends HashMap implements TrackableMap {
    private final Set modified = new HashSet();

    public TrackableHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    public Object put(Object key, Object value) {
        modified.add(key);
        return super.put(key, value);
    }

    public Object remove(Object key) {
        modified.remove(key);
        return super.remove(key);
    }

    public void clear() {
        modified.clear();
        super.clear();
    }

    public void setModified(Object key, boolean modified) {
        if (!modified) {
            this.modified.remove(key);
        } else if (containsKey(key)) {
            this.modified.add(key);
        }
    }

    public void setModified(boolean modified) {
        this.modified.clear();
        if (modified) {
            this.modified.addAll(keySet());
        }
    }

    public Set entrySet() {
        return new Entries();
    }

    public Collection values() {
        return new Values();
    }

    /** The entries, or their values, of all or of the flagged entries. */
    private Iterator iterator(boolean modifiedOnly, boolean values) {
        List list = new ArrayList(size());
        for (Iterator i = super.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            if (!modifiedOnly || modified.contains(e.getKey())) {
                list.add(values ? e.getValue() : new Entry(e));
            }
        }
        return Collections.unmodifiableList(list).iterator();
    }

    private class Entries extends AbstractSet implements TrackableSet {
        public int size() {
            return TrackableHashMap.this.size();
        }

        public Iterator iterator() {
            return iterator(false);
        }

        public Iterator iterator(boolean modifiedOnly) {
            return TrackableHashMap.this.iterator(modifiedOnly, false);
        }
    }

    private class Values extends AbstractCollection implements TrackableCollection {
        public int size() {
            return TrackableHashMap.this.size();
        }

        public Iterator iterator() {
            return iterator(false);
        }

        public Iterator iterator(boolean modifiedOnly) {
            return TrackableHashMap.this.iterator(modifiedOnly, true);
        }
    }

    private static class Entry extends AbstractMap.SimpleImmutableEntry implements TrackableEntry {
        Entry(Map.Entry e) {
            super(e);
        }
    }
}
