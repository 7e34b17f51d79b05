/*
 * Wraps the ScriptConfig string field, which is either read from a stream with its tag and length
 * or built from a caller value tagged SCRIPT_CONFIGURATION.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A GED-125 ScriptConfiguration message field.
 */
public class Ged125ScriptConfiguration extends Ged125StringMessageField {

    /*=========================================================================
       Client field bootstrap mechanism
      =========================================================================*/

    Ged125ScriptConfiguration() {
        // bootstrap constructor
    }

    /**
     * Stream path: the superclass reads the value using the given tag and length, and no
     * 40-character check is applied here.
     */
    public Ged125ScriptConfiguration(short tag,
                                     short len,
                                     Ged125InputStream in)
        throws IOException {
        super(tag, len, in);
    }

    /*=========================================================================
       Native client constructor
      =========================================================================*/

    public Ged125ScriptConfiguration(String value) {
        super(SCRIPT_CONFIGURATION, value);
        // Values longer than 40 characters are rejected, so 41 characters throws
        // IllegalArgumentException; a null value cannot pass this check.
        if (value.length() > 40) {
            throw new IllegalArgumentException("invalid script config: " + value);
        }
    }
}
