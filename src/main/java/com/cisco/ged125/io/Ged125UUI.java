/*
 * Holds a UUI message field as raw bytes, either read from a stream or built from a caller's array
 * of at most 131 bytes.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public class Ged125UUI extends Ged125UnspecifiedMessageField {
    Ged125UUI() {
    }

    Ged125UUI(short tag, short length, Ged125InputStream in) throws IOException {
        super(tag, length, in);
    }

    public Ged125UUI(byte[] value) {
        super(UUI, value);

        // The superclass stores the array before this check runs, so the error message can include
        // its hex dump.
        if (value.length > 131) {
            throw new IllegalArgumentException("invalid uui: " + super.toString());
        }
    }
}
