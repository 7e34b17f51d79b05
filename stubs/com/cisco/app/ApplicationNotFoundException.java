/* Stand-in for the host engine's class com.cisco.app.ApplicationNotFoundException, written from the project's calls. */
package com.cisco.app;

public class ApplicationNotFoundException extends ApplicationException {
    public ApplicationNotFoundException(String message) {
        super(message);
    }

    public ApplicationNotFoundException(String message, Throwable detail) {
        super(message, detail);
    }
}
