/*
 * Decoded from a stream or built from an invoke ID; the table form parses "invokeid" and
 * delegates. It derives straight from Ged125InvokeMessage, not from the communications or poll
 * bases.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * INIT_DATA_REQ (type 9) of the event data feed. Only the invoke ID is read and written.
 */
public class Ged125InitDataReq extends Ged125InvokeMessage {

    Ged125InitDataReq() {
    }

    Ged125InitDataReq(Ged125MessageHeader mhdr, Ged125InputStream in) throws IOException {
        super(mhdr, in);
    }

    /**
     * Example: a table with invokeid "12" builds the same message as new Ged125InitDataReq(12L).
     */
    public Ged125InitDataReq(long invokeId) {
        super(new Ged125MessageHeader(INIT_DATA_REQ), invokeId);
    }

    /**
     * A missing "invokeid" throws NumberFormatException.
     */
    public Ged125InitDataReq(Hashtable paramTable) {
        this(Long.parseLong((String) paramTable.get("invokeid")));
    }
}
