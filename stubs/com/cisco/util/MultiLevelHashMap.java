/* Replacement for the maker's com.cisco.util.MultiLevelHashMap class, written from the project's calls. */
package com.cisco.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A HashMap whose two-level entries are kept in an inner map under the first key. A missing key at
 * either level gives null.
 */
public class MultiLevelHashMap extends HashMap implements MultiLevelMap {

    public MultiLevelHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    public Object get(Object key1, Object key2) {
        Object inner = get(key1);
        return (inner instanceof Map) ? ((Map) inner).get(key2) : null;
    }

    public Object put(Object key1, Object key2, Object value) {
        Object inner = get(key1);
        if (!(inner instanceof Map)) {
            inner = new HashMap();
            put(key1, inner);
        }
        return ((Map) inner).put(key2, value);
    }
}
