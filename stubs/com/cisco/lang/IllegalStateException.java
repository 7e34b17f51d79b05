/* Replacement for the maker's com.cisco.lang.IllegalStateException class, written from the project's calls. */
package com.cisco.lang;

/**
 * The java.lang exception with a cause.
 */
public class IllegalStateException extends java.lang.IllegalStateException {
    public IllegalStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
