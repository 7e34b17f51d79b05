/* Stand-in for the host engine's class com.cisco.wfapi.WFRuntimeException, written from the project's calls. */
package com.cisco.wfapi;

public class WFRuntimeException extends RuntimeException {
    public WFRuntimeException() {
    }

    public WFRuntimeException(String message) {
        super(message);
    }

    public WFRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
