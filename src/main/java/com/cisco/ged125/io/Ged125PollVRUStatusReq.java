/*
 * A poll request built with POLL_VRU_STATUS_REQ as header type, or decoded from a stream whose
 * header was already read.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * POLL_VRU_STATUS_REQ (type 39).
 */
public class Ged125PollVRUStatusReq extends Ged125PollReq {

    Ged125PollVRUStatusReq() {
    }

    Ged125PollVRUStatusReq(Ged125MessageHeader mhdr, Ged125InputStream in) throws IOException {
        super(mhdr, in);
    }

    /**
     * Example: new Ged125PollVRUStatusReq(5) equals the request the table constructor yields from
     * invokeid "5".
     */
    public Ged125PollVRUStatusReq(long invokeId) {
        super(new Ged125MessageHeader(POLL_VRU_STATUS_REQ), invokeId);
    }

    /**
     * A missing "invokeid" throws NumberFormatException.
     */
    public Ged125PollVRUStatusReq(Hashtable paramTable) {
        this(Long.parseLong((String) paramTable.get("invokeid")));
    }
}
