/*
 * Groups the service control init messages under one abstract type; every constructor forwards to
 * Ged125ServiceControlInvokeMessage, passing the service control header apart from the message
 * header.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * Base of the INIT_SERVICE_CTRL_* service control messages. The body starts with the invoke ID.
 */
public abstract class Ged125ServiceControlInitMessage extends Ged125ServiceControlInvokeMessage {

    Ged125ServiceControlInitMessage() {
        super();
    }

    /**
     * Decoding path: both headers have already been read, and the rest of the body is read from
     * in.
     */
    Ged125ServiceControlInitMessage(Ged125MessageHeader mhdr,
                                    Ged125ServiceControlMessageHeader schdr,
                                    Ged125InputStream in) throws IOException {
        super(mhdr, schdr, in);
    }

    /**
     * Reply path: takes the invoke ID from the message being answered.
     */
    Ged125ServiceControlInitMessage(Ged125ServiceControlMessageHeader schdr,
                                    Ged125ServiceControlInvokeMessage msg) {
        super(schdr, msg);
    }

    Ged125ServiceControlInitMessage(Ged125ServiceControlMessageHeader schdr, long invokeId) {
        super(schdr, invokeId);
    }
}
