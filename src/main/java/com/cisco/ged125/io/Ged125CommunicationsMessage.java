/*
 * Adds nothing to Ged125InvokeMessage; its constructors only forward, so the communications
 * messages share one type. Subclasses decode from a header and a stream, copy another message's
 * invoke ID, or take an ID directly.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * Base of the communications messages (OPEN, HEARTBEAT and CLOSE requests and confirmations). The
 * body starts with the invoke ID.
 */
public abstract class Ged125CommunicationsMessage extends Ged125InvokeMessage {

    Ged125CommunicationsMessage() {
        super();
    }

    Ged125CommunicationsMessage(Ged125MessageHeader mhdr, Ged125InputStream in) throws IOException {
        super(mhdr, in);
    }

    Ged125CommunicationsMessage(Ged125MessageHeader mhdr, Ged125InvokeMessage msg) {
        super(mhdr, msg);
    }

    Ged125CommunicationsMessage(Ged125MessageHeader mhdr, long invokeId) {
        super(mhdr, invokeId);
    }
}
