/* Stand-in for the host engine's class com.cisco.app.ApplicationTaskInactiveException, written from the project's calls. */
package com.cisco.app;

public class ApplicationTaskInactiveException extends ApplicationException {
    public ApplicationTaskInactiveException(String message) {
        super(message);
    }

    public ApplicationTaskInactiveException(String message, Throwable detail) {
        super(message, detail);
    }
}
