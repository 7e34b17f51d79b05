/*
 * Wraps the cause code unsigned integer field, accepting only codes 1 through 12 when built from a
 * value, and prints the code by its name.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A cause code message field.
 *   
 */
public class Ged125CauseCode extends Ged125UnsignedIntMessageField {
    Ged125CauseCode() {}

    Ged125CauseCode(short type, short length, Ged125InputStream in)
	throws IOException
    {
	super(type, length, in);
    }

    public Ged125CauseCode(Integer causeCode) {
        super(CAUSE_CODE,causeCode);
        if(causeCode.intValue() < 1 || causeCode.intValue() > 12)
            throw new IllegalArgumentException("invalid cause code: " + causeCode);
    }
    
    public String toString() {
	// Maps the numeric code to its name through the CAUSE constant table.
	return Ged125MessageConstants.CAUSE.toString(value.intValue());
    }
}
