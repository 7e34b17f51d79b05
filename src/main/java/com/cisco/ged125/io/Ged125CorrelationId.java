/*
 * Wraps the correlation ID string field, decoded from an input stream or built from a string of at
 * most 40 characters.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * The correlation ID message field.
 *   
 */
public class Ged125CorrelationId extends Ged125StringMessageField {
    Ged125CorrelationId() {}

    Ged125CorrelationId(short type, short length, Ged125InputStream in)
	throws IOException
    {
	super(type, length, in);
    }

    public Ged125CorrelationId(String corrId) {
        super(CORRELATION_ID,corrId);
        if(corrId.length() > 40)
            throw new IllegalArgumentException("invalid correlation identifier: " + corrId);
    }
}
