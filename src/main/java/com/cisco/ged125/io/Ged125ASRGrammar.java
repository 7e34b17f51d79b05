/*
 * Wraps the ASR grammar string field, decoded from an input stream or built from a string; the
 * public constructor rejects grammars longer than 40 characters.
 */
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

    public Ged125ASRGrammar(String grammar) {
        super(ASR_GRAMMAR, grammar);
        if(grammar.length() > 40)
            throw new IllegalArgumentException("invalid correlation identifier: " + grammar);
    }
}
