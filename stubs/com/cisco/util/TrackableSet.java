/* Replacement for the maker's com.cisco.util.TrackableSet interface, written from the project's calls. */
package com.cisco.util;

import java.util.Set;

/**
 * A set that records which of its elements changed.
 */
public interface TrackableSet extends Set, TrackableCollection {
}
