/*
 * Wraps the called number string field, decoded from an input stream or built from a string of at
 * most 32 characters.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A called number message field.
 *   
 */
public class Ged125CalledNumber extends Ged125StringMessageField {
    Ged125CalledNumber() {}

    Ged125CalledNumber(short type, short length, Ged125InputStream in)
	throws IOException
    {
	super(type, length, in);
    }

    public Ged125CalledNumber(String calledNumber) {
        super(CALLED_NUMBER, calledNumber);
        if(calledNumber.length() > 32)
            throw new IllegalArgumentException("invalid called number: " + calledNumber);
    }
}
