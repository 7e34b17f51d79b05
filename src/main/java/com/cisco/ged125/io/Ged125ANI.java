/*
 * Wraps the ANI string field, decoded from an input stream by the package constructor or built
 * from a string of at most 40 characters.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * An ANI message field. 
 *   
 */
public class Ged125ANI extends Ged125StringMessageField {
    Ged125ANI() {}

    Ged125ANI(short type, short length, Ged125InputStream in)
	throws IOException
    {
	super(type, length, in);
    }

    public Ged125ANI(String ani) {
        super(ANI,ani);
        if(ani.length() > 40)
            throw new IllegalArgumentException("invalid ani: " + ani);
    }
}
