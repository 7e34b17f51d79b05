/* Stand-in for the host engine's class com.cisco.app.ApplicationException, written from the project's calls. */
package com.cisco.app;

import com.cisco.wfapi.WFRuntimeException;

import java.util.HashMap;
import java.util.Map;

public class ApplicationException extends WFRuntimeException {
    /** The cause given to the constructor. */
    protected Throwable detail;
    private final Map<String, Object> attributes = new HashMap<>();

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String message, Throwable detail) {
        super(message, detail);
        this.detail = detail;
    }

    /** An attribute attached by the thrower (e.g. a dialog's partial result), or null. */
    public synchronized Object get(String key) {
        return attributes.get(key);
    }

    public synchronized void set(String key, Object value) {
        attributes.put(key, value);
    }
}
