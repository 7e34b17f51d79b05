/*
 * String message field tagged LABEL, limited to 48 characters when built from a value.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public class Ged125Label extends Ged125StringMessageField {

    Ged125Label() {
        super();
    }

    public Ged125Label(short tag, short length, Ged125InputStream in) throws IOException {
        super(tag,length,in);
    }

    public Ged125Label(String value) {
        super(LABEL, value);
        // The length check runs after the super call, which Java requires to come first.
        if(value.length() > 48) throw new IllegalArgumentException("invalid label: " + value);
    }
}
