/*
 * Wraps the DNIS string field, decoded from an input stream or built from a string of at most 32
 * characters.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A DNIS message field.
 *   
 */
public class Ged125DNIS extends Ged125StringMessageField {
    Ged125DNIS() {}

    Ged125DNIS(short type, short length, Ged125InputStream in)
	throws IOException
    {
	super(type, length, in);
    }

    public Ged125DNIS(String dnis) {
        super(DNIS,dnis);
        if(dnis.length() > 32)
            throw new IllegalArgumentException("invalid dnis: " + dnis);
    }
}
