/* Replacement for the maker's com.cisco.util.Collections class, written from the project's calls. */
package com.cisco.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * The java.util.Collections wrappers the project uses, plus synchronized wrappers of the trackable
 * collections. As in java.util, each synchronized wrapper locks itself: callers hold that lock
 * while they iterate.
 */
public final class Collections {
    private Collections() {
    }

    public static Map synchronizedMap(Map map) {
        return java.util.Collections.synchronizedMap(map);
    }

    public static SortedMap synchronizedSortedMap(SortedMap map) {
        return java.util.Collections.synchronizedSortedMap(map);
    }

    public static List synchronizedList(List list) {
        return java.util.Collections.synchronizedList(list);
    }

    public static List unmodifiableList(List list) {
        return java.util.Collections.unmodifiableList(list);
    }

    public static Map unmodifiableMap(Map map) {
        return java.util.Collections.unmodifiableMap(map);
    }

    /** Every method, the TrackableList ones included, runs on the list under the wrapper's lock. */
    public static TrackableList synchronizedTrackableList(TrackableList list) {
        return (TrackableList) synchronizedProxy(TrackableList.class, list);
    }

    /**
     * Every method runs on the map under the wrapper's lock; entrySet() and values() are the
     * map's own trackable views.
     */
    public static TrackableMap synchronizedTrackableMap(TrackableMap map) {
        return (TrackableMap) synchronizedProxy(TrackableMap.class, map);
    }

    private static Object synchronizedProxy(Class type, Object target) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            synchronized (proxy) {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }
}
