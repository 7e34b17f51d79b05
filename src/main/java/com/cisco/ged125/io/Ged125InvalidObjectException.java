/*
 * Being a java.io.InvalidObjectException, decoding failures travel as IOException through the
 * throws clauses of the stream readers.
 */
package com.cisco.ged125.io;

import java.io.InvalidObjectException;

/**
 * Thrown when bytes read from the peer do not decode to a known message, field or media type.
 */
public class Ged125InvalidObjectException extends InvalidObjectException {

    public Ged125InvalidObjectException(String reason) {
        super(reason);
    }

    /**
     * InvalidObjectException has no cause constructor, so the cause is set with initCause.
     */
    public Ged125InvalidObjectException(String reason, Throwable cause) {
        super(reason);
        // Called once, right after construction; initCause throws IllegalStateException if a cause
        // is already set.
        initCause(cause);
    }
}
