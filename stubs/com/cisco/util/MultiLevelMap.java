/* Replacement for the maker's com.cisco.util.MultiLevelMap interface, written from the project's calls. */
package com.cisco.util;

/**
 * A map of values stored under a pair of keys.
 */
public interface MultiLevelMap {
    Object get(Object key1, Object key2);

    Object put(Object key1, Object key2, Object value);
}
