/*
 * Every constructor sets the header type HEARTBEAT_CONF except the stream one, which takes the
 * header already read; each then hands its invoke ID source to the base class.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * HEARTBEAT_CONF (type 6), echoing the invoke ID of its request.
 */
public class Ged125HeartbeatConf extends Ged125CommunicationsMessage {

    Ged125HeartbeatConf() {
    }

    Ged125HeartbeatConf(Ged125MessageHeader mhdr, Ged125InputStream in) throws IOException {
        super(mhdr, in);
    }

    /**
     * Copies the request's invoke ID, so the reply matches the heartbeat it answers.
     */
    public Ged125HeartbeatConf(Ged125HeartbeatReq msg) {
        super(new Ged125MessageHeader(HEARTBEAT_CONF), msg);
    }

    /**
     * A missing "invokeid" throws NumberFormatException.
     */
    public Ged125HeartbeatConf(Hashtable paramTable) {
        super(new Ged125MessageHeader(HEARTBEAT_CONF), Long.parseLong((String) paramTable.get("invokeid")));
    }
}
