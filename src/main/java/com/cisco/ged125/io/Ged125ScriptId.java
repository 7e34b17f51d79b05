/*
 * Wraps the ScriptId string field, which is either read from a stream or built from a caller value
 * tagged SCRIPT_ID.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A GED-125 ScriptId message field.
 */
public class Ged125ScriptId extends Ged125StringMessageField {

    /*=========================================================================
       Client field bootstrap mechanism
      =========================================================================*/

    Ged125ScriptId() {
        // bootstrap constructor
    }

    /**
     * Reads the value through the superclass from the tag and length, with no length limit
     * enforced.
     */
    public Ged125ScriptId(short tag, short len, Ged125InputStream in)
        throws IOException {
        super(tag, len, in);
    }

    /*=========================================================================
       Native client constructor
      =========================================================================*/
    
    public Ged125ScriptId(String id) {
        super(SCRIPT_ID, id);
        // Caller IDs over 40 characters throw IllegalArgumentException, and a null ID cannot pass
        // this check.
        if (id.length() > 40) {
            throw new IllegalArgumentException("invalid script id: " + id);
        }
    }
}
