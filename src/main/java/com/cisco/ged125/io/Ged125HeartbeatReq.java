/*
 * Sent with an invoke ID the caller chooses, or decoded from the stream; the table form parses
 * "invokeid" and delegates to the long constructor.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * HEARTBEAT_REQ (type 5). The body is the invoke ID only.
 */
public class Ged125HeartbeatReq extends Ged125CommunicationsMessage {

    Ged125HeartbeatReq() {
    }

    Ged125HeartbeatReq(Ged125MessageHeader mhdr, Ged125InputStream in) throws IOException {
        super(mhdr, in);
    }

    /**
     * Example: new Ged125HeartbeatReq(7) carries invoke ID 7, which a HEARTBEAT_CONF built from it
     * repeats.
     */
    public Ged125HeartbeatReq(long invokeId) {
        super(new Ged125MessageHeader(HEARTBEAT_REQ), invokeId);
    }

    /**
     * A missing "invokeid" throws NumberFormatException.
     */
    public Ged125HeartbeatReq(Hashtable paramTable) {
        this(Long.parseLong((String) paramTable.get("invokeid")));
    }
}
