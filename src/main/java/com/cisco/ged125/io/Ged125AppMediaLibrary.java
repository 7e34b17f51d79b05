/*
 * Wraps the application media library string field, decoded from an input stream or built from an
 * identifier that may be at most 255 characters long.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * Application media library message field.
 *   
 */
public class Ged125AppMediaLibrary extends Ged125StringMessageField {
    Ged125AppMediaLibrary() {}

    Ged125AppMediaLibrary(short type, short length, Ged125InputStream in)
	throws IOException
    {
	super(type, length, in);
    }

    public Ged125AppMediaLibrary(String id) {
        super(APP_MEDIA_LIBRARY,id);
        if(id.length() > 255)
            throw new IllegalArgumentException("invalid customer identifier: " + id);
    }
}
