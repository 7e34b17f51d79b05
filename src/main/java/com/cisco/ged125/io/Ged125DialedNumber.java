/*
 * Holds a dialed number as a string message field under the DIALED_NUMBER tag. The public
 * constructor rejects values over 32 characters, and the stream constructor leaves the length to
 * the parent.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public class Ged125DialedNumber extends Ged125StringMessageField {
    Ged125DialedNumber() {
    }

    Ged125DialedNumber(
        final short tag,
        final short length,
        final Ged125InputStream in
    ) throws IOException {
        super(tag,length,in);
    }

    public Ged125DialedNumber(final String value) {
        super(DIALED_NUMBER, value);

        if (value.length() > 32) {
            throw new IllegalArgumentException("invalid dialed number: " + value);
        }
    }
}
