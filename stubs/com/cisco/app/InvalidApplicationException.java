/* Stand-in for the host engine's class com.cisco.app.InvalidApplicationException, written from the project's calls. */
package com.cisco.app;

public class InvalidApplicationException extends ApplicationException {
    public InvalidApplicationException(String message) {
        super(message);
    }

    public InvalidApplicationException(String message, Throwable detail) {
        super(message, detail);
    }
}
