/*
 * Wraps one of ten call variable string fields, where the field tag encodes the 1-based index kept
 * in `id`.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A call variable message field.
 *   
 */
public class Ged125CallVariable extends Ged125StringMessageField {

    /**
     * The call variable index. This index may range from 1 to 10.
     */
    public final int id;
    
    Ged125CallVariable() {
        id = -1;
    }

    Ged125CallVariable(short type, short length, Ged125InputStream in)
	throws IOException
    {
	super(type, length, in);
	// Assumes the ten call variable tags are consecutive; a tag of CALL_VARIABLE_1 + 3 gives id 4.
	id = type - CALL_VARIABLE_1 + 1;
    }

    public Ged125CallVariable(int id, String value) {
        // The tag is computed before the range checks run, so an out-of-range id reaches the
        // superclass first and only then throws.
        super((short)(CALL_VARIABLE_1 + id - 1),value);
        if (id < 1 || id > 10)
            throw new IllegalArgumentException("invalid call variable index: " + id);
        if (value.length() > 40)
            throw new IllegalArgumentException("invalid call variable: " + value);
        this.id = id;
    }
}
