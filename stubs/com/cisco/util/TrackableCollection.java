/* Replacement for the maker's com.cisco.util.TrackableCollection interface, written from the project's calls. */
package com.cisco.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * A collection that records which of its elements changed.
 */
public interface TrackableCollection extends Collection {
    /** All elements, or only the modified ones; building or walking it clears no flag. */
    Iterator iterator(boolean modifiedOnly);
}
