/*
 * Built three ways: decoded from a stream, echoing a received CLOSE_REQ, or from a parameter table
 * whose "invokeid" string is parsed as a long.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * CLOSE_CONF (type 8), echoing the invoke ID of its CLOSE_REQ.
 */
public class Ged125CloseConf extends Ged125CommunicationsMessage {

    Ged125CloseConf() {
    }

    Ged125CloseConf(Ged125MessageHeader mhdr, Ged125InputStream in) throws IOException {
        super(mhdr, in);
    }

    /**
     * Reuses the request's invoke ID so the peer can match this confirmation to its request.
     */
    public Ged125CloseConf(Ged125CloseReq msg) {
        super(new Ged125MessageHeader(CLOSE_CONF), msg);
    }

    /**
     * A missing "invokeid" throws NumberFormatException.
     */
    public Ged125CloseConf(Hashtable paramTable) {
        super(new Ged125MessageHeader(CLOSE_CONF), Long.parseLong((String) paramTable.get("invokeid")));
    }
}
