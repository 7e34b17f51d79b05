/*
 * String message field tagged MEDIA_SERVER_SET, limited to 255 characters when built from a value,
 * the most a one-byte field length can hold.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public class Ged125MediaServerSet extends Ged125StringMessageField {

    Ged125MediaServerSet() {
        super();
    }

    Ged125MediaServerSet(short tag, short length, Ged125InputStream in)
        throws IOException
    {
        super(tag,length,in);
    }

    public Ged125MediaServerSet(String value) {
        super(MEDIA_SERVER_SET, value);
        if(value.length() > 255) throw new IllegalArgumentException("invalid customer identifier: " + value);
    }
}
