/*
 * Common parent so the poll requests can be handled together; subclasses only choose their header
 * type.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * Base of the polled feed requests. Only the invoke ID is read and written; the message reader
 * bounds each body, so fields after it are skipped.
 */
public abstract class Ged125PollReq extends Ged125InvokeMessage {

    Ged125PollReq() {
    }

    Ged125PollReq(Ged125MessageHeader mhdr, Ged125InputStream in) throws IOException {
        super(mhdr, in);
    }

    /**
     * Used by subclasses that build an outgoing request with a given invoke ID.
     */
    Ged125PollReq(Ged125MessageHeader mhdr, long invokeId) {
        super(mhdr, invokeId);
    }
}
