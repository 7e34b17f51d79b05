/* Replacement for the maker's com.cisco.util.TrackableList interface, written from the project's calls. */
package com.cisco.util;

import java.util.List;
import java.util.ListIterator;

/**
 * A list with a modified flag of its own and one per element. add and set flag the element;
 * add, set, remove and flagging an element flag the list.
 */
public interface TrackableList extends List {
    /**
     * All elements, or only the modified ones in index order; nextIndex() gives the list index of
     * the element that next() returns. Building or walking it clears no flag.
     */
    ListIterator listIterator(boolean modifiedOnly);

    /** Whether the list changed since the last setModified(false). */
    boolean isModified();

    /** Sets the list's flag and the flag of every element. */
    void setModified(boolean modified);

    void setModified(int index, boolean modified);
}
