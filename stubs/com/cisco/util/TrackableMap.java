/* Replacement for the maker's com.cisco.util.TrackableMap interface, written from the project's calls. */
package com.cisco.util;

import java.util.Map;

/**
 * A map with a modified flag per entry. put flags the entry and remove drops it with its flag.
 * entrySet() is a TrackableSet of TrackableEntry and values() a TrackableCollection, whose
 * iterator(true) yields the flagged entries or their values.
 */
public interface TrackableMap extends Map {
    /** Sets the flag of the key's entry; a key that is not in the map is left alone. */
    void setModified(Object key, boolean modified);

    /** Sets the flag of every entry (not of the values). */
    void setModified(boolean modified);

    /** An entry of a TrackableMap. */
    interface TrackableEntry extends Map.Entry {
    }
}
