/*
 * Holds the digits dialed as a string message field under the DIGITS_DIALED tag. The public
 * constructor rejects values over 40 characters, and the stream constructor does not check length.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public class Ged125DigitsDialed extends Ged125StringMessageField {
    Ged125DigitsDialed() {
    }

    Ged125DigitsDialed(
        final short tag,
        final short length,
        final Ged125InputStream in
    ) throws IOException {
        super(tag,length,in);
    }

    public Ged125DigitsDialed(final String value) {
        super(DIGITS_DIALED,value);

        if (value.length() > 40) {
            throw new IllegalArgumentException("invalid digits dialed: " + value);
        }
    }
}
