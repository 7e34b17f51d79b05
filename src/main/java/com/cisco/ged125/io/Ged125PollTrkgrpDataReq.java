/*
 * A poll request built with POLL_TRKGRP_DATA_REQ as header type, or decoded from a stream whose
 * header was already read.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * POLL_TRKGRP_DATA_REQ (type 31).
 */
public class Ged125PollTrkgrpDataReq extends Ged125PollReq {

    Ged125PollTrkgrpDataReq() {
    }

    Ged125PollTrkgrpDataReq(Ged125MessageHeader mhdr, Ged125InputStream in) throws IOException {
        super(mhdr, in);
    }

    /**
     * Example: new Ged125PollTrkgrpDataReq(4) equals the request the table constructor yields from
     * invokeid "4".
     */
    public Ged125PollTrkgrpDataReq(long invokeId) {
        super(new Ged125MessageHeader(POLL_TRKGRP_DATA_REQ), invokeId);
    }

    /**
     * A missing "invokeid" throws NumberFormatException.
     */
    public Ged125PollTrkgrpDataReq(Hashtable paramTable) {
        this(Long.parseLong((String) paramTable.get("invokeid")));
    }
}
