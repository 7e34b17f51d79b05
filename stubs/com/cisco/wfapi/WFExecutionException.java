/* Stand-in for the host engine's class com.cisco.wfapi.WFExecutionException, written from the project's calls. */
package com.cisco.wfapi;

public class WFExecutionException extends WFRuntimeException {
    public WFExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
