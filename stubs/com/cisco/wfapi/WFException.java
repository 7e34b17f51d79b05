/* Stand-in for the host engine's class com.cisco.wfapi.WFException, written from the project's calls. */
package com.cisco.wfapi;

public class WFException extends Exception {
    public WFException() {
    }

    public WFException(String message) {
        super(message);
    }

    public WFException(String message, Throwable cause) {
        super(message, cause);
    }
}
