/* Stand-in for the host engine's class com.cisco.call.CallDataContext, written from the project's calls. */
package com.cisco.call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The call data of one media id, shared by its call legs and workflows: numbered fields (0 VRU
 * script id, 1 script configuration, 2 ANI, 3 CED, 4-13 call variables 1-10) and expanded
 * variables (a String, or an ArrayList of Strings when indexed). Every write is told to the
 * callbacks, synchronously and outside the context's lock.
 */
public class CallDataContext {
    private final Map<Integer, String> fields = new HashMap<>();
    private final Map<String, Object> expVariables = new HashMap<>();
    private final List<CallDataCallback> callbacks = new CopyOnWriteArrayList<>();

    /** Clears all the data. */
    public synchronized void initialize() {
        fields.clear();
        expVariables.clear();
    }

    /** The stand-in keeps no data to hand a new callback, whatever the flag. */
    public void addCallback(CallDataCallback callback, boolean flag) {
        callbacks.add(callback);
    }

    public void setVariable(int field, String value) {
        synchronized (this) {
            fields.put(field, value);
        }
        for (CallDataCallback cb : callbacks) {
            cb.setCallData(field, value, null);
        }
    }

    public void updateVariable(int field, String value) {
        synchronized (this) {
            fields.put(field, value);
        }
        for (CallDataCallback cb : callbacks) {
            cb.updateCallData(field, value, null);
        }
    }

    public void setExpVariable(String name, String value) {
        synchronized (this) {
            expVariables.put(name, value);
        }
        for (CallDataCallback cb : callbacks) {
            cb.setExpVariable(name, value, null);
        }
    }

    public void updateExpVariable(String name, String value) {
        synchronized (this) {
            expVariables.put(name, value);
        }
        for (CallDataCallback cb : callbacks) {
            cb.updateExpVariable(name, value, null);
        }
    }

    public void setExpVariable(String name, int index, String value) {
        put(name, index, value);
        for (CallDataCallback cb : callbacks) {
            cb.setExpVariable(name, index, value, null);
        }
    }

    public void updateExpVariable(String name, int index, String value) {
        put(name, index, value);
        for (CallDataCallback cb : callbacks) {
            cb.updateExpVariable(name, index, value, null);
        }
    }

    private synchronized void put(String name, int index, String value) {
        Object o = expVariables.get(name);
        ArrayList<String> list = o instanceof ArrayList ? (ArrayList<String>) o : new ArrayList<>();
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, value);
        expVariables.put(name, list);
    }

    public synchronized void removeExpVariables() {
        expVariables.clear();
    }

    public synchronized String toString() {
        return "CallDataContext[" + fields + "," + expVariables + "]";
    }
}
