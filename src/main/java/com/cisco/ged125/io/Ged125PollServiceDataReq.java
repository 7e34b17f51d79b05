/*
 * A poll request built with POLL_SERVICE_DATA_REQ as header type, or decoded from a stream whose
 * header was already read.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * POLL_SERVICE_DATA_REQ (type 35).
 */
public class Ged125PollServiceDataReq extends Ged125PollReq {

    Ged125PollServiceDataReq() {
    }

    Ged125PollServiceDataReq(Ged125MessageHeader mhdr, Ged125InputStream in) throws IOException {
        super(mhdr, in);
    }

    /**
     * Example: new Ged125PollServiceDataReq(3) equals the request the table constructor yields
     * from invokeid "3".
     */
    public Ged125PollServiceDataReq(long invokeId) {
        super(new Ged125MessageHeader(POLL_SERVICE_DATA_REQ), invokeId);
    }

    /**
     * A missing "invokeid" throws NumberFormatException.
     */
    public Ged125PollServiceDataReq(Hashtable paramTable) {
        this(Long.parseLong((String) paramTable.get("invokeid")));
    }
}
