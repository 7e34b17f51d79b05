/*
 * Groups the time synchronization messages under one abstract type; its constructors only forward
 * to Ged125InvokeMessage.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * Base of the time synchronization messages. The body starts with the invoke ID.
 */
public abstract class Ged125TimeSynchMessage extends Ged125InvokeMessage {

    Ged125TimeSynchMessage() {
        super();
    }

    Ged125TimeSynchMessage(Ged125MessageHeader mhdr, Ged125InputStream in) throws IOException {
        super(mhdr, in);
    }

    /**
     * Lets a reply copy the invoke ID of the message it answers.
     */
    Ged125TimeSynchMessage(Ged125MessageHeader mhdr, Ged125InvokeMessage msg) {
        super(mhdr, msg);
    }

    Ged125TimeSynchMessage(Ged125MessageHeader mhdr, long invokeId) {
        super(mhdr, invokeId);
    }
}
