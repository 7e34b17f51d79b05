package com.cisco.ged125.io;

import java.io.IOException;

/**
 * ASR grammar message field.
 *   
 */
public class Ged125ASRGrammar extends Ged125StringMessageField {
    Ged125ASRGrammar() {}

    Ged125ASRGrammar(short type, short length, Ged125InputStream in)
	throws IOException
    {
	super(type, length, in);
    }

    public Ged125ASRGrammar(String corrId) {
        super(ASR_GRAMMAR, corrId);
        // Values over 40 characters are rejected, after the superclass constructor has already run
        // with tag 57.
        if(corrId.length() > 40)
            throw new IllegalArgumentException("invalid correlation identifier: " + corrId);
    }
}
