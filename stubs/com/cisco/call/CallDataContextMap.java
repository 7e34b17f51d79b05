/* Stand-in for the host engine's class com.cisco.call.CallDataContextMap, written from the project's calls. */
package com.cisco.call;

import java.util.HashMap;
import java.util.Map;

/** The call data contexts by media id. */
public class CallDataContextMap {
    private static final CallDataContextMap instance = new CallDataContextMap();

    private final Map<String, CallDataContext> contexts = new HashMap<>();

    private CallDataContextMap() {
    }

    public static CallDataContextMap instance() {
        return instance;
    }

    /** The context of that media id, created when there is none. */
    public synchronized CallDataContext get(CallDataParameters parameters, String implId) {
        return contexts.computeIfAbsent(implId, k -> new CallDataContext());
    }

    /** The context of that media id, or null. */
    public synchronized CallDataContext get(String implId) {
        return contexts.get(implId);
    }

    public synchronized void remove(String implId) {
        if (implId == null) {
            throw new IllegalArgumentException("null media id");
        }
        contexts.remove(implId);
    }
}
