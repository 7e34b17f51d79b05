/*
 * Wraps the CED string field, decoded from an input stream or built from a string of at most 40
 * characters.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A CED message field.
 *   
 */
public class Ged125CED extends Ged125StringMessageField {
    Ged125CED() {}

    Ged125CED(short type, short length, Ged125InputStream in)
	throws IOException
    {
	super(type, length, in);
    }

    public Ged125CED(String ced) {
        super(CED,ced);
        if(ced.length() > 40)
            throw new IllegalArgumentException("invalid ced: " + ced);
    }
}
