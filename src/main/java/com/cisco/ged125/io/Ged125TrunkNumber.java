/*
 * Unsigned int field tagged TRUNK_NUMBER whose public constructor rejects values above TRKNUM_MAX.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A trunk number message field (tag 36).
 */
public class Ged125TrunkNumber extends Ged125UnsignedIntMessageField {

    Ged125TrunkNumber() {
    }

    Ged125TrunkNumber(short tag, short length, Ged125InputStream in) throws IOException {
        super(tag, length, in);
    }

    public Ged125TrunkNumber(Integer value) {
        super(TRUNK_NUMBER, value);
        // The bound is checked only on this encoding path; values decoded from the stream are not
        // checked here.
        if (value.intValue() > TRKNUM_MAX)
            throw new IllegalArgumentException("invalid trunk number: " + value);
    }
}
