/*
 * Wraps the customer ID string field, decoded from an input stream or built from an identifier of
 * at most 255 characters.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A customer ID message field.
 *   
 */
public class Ged125CustomerId extends Ged125StringMessageField {
    Ged125CustomerId() {}

    Ged125CustomerId(short type, short length, Ged125InputStream in)
	throws IOException
    {
	super(type, length, in);
    }

    public Ged125CustomerId(String customerId) {
        super(CUSTOMER_ID,customerId);
        if(customerId.length() > 255)
            throw new IllegalArgumentException("invalid customer identifier: " + customerId);
    }
}
