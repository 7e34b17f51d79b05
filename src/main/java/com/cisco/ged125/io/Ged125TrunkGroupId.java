/*
 * Unsigned int field tagged TRUNK_GROUP_ID whose public constructor rejects values above
 * TRKGRPID_MAX.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A trunk group ID message field (tag 35).
 */
public class Ged125TrunkGroupId extends Ged125UnsignedIntMessageField {

    Ged125TrunkGroupId() {
    }

    Ged125TrunkGroupId(short tag, short length, Ged125InputStream in) throws IOException {
        super(tag, length, in);
    }

    public Ged125TrunkGroupId(Integer value) {
        super(TRUNK_GROUP_ID, value);
        // The bound is checked only on this encoding path; values decoded from the stream are not
        // checked here.
        if (value.intValue() > TRKGRPID_MAX)
            throw new IllegalArgumentException("invalid trunk group ID: " + value);
    }
}
