/*
 * Base for messages that carry an invoke ID, a 4-byte unsigned value read or written right after
 * the message header and kept as a long, so IDs up to UINT_MAX_L stay positive.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public abstract class Ged125InvokeMessage extends Ged125Message {

    public final long invokeId;

    Ged125InvokeMessage() {
        super();
        // -1 marks a message built without an ID; the checked constructor never allows a negative
        // one.
        invokeId = -1;
    }

    Ged125InvokeMessage(Ged125MessageHeader mhdr, Ged125InputStream in) throws IOException {
        super(mhdr);
        // Read directly after the header, so subclass constructors read their own fields after it.
        invokeId = in.readUINT_L();
    }

    Ged125InvokeMessage(Ged125MessageHeader mhdr, Ged125InvokeMessage msg) {
        super(mhdr);
        if(msg == null) throw new IllegalArgumentException("invalid null invoke message");
        invokeId = msg.invokeId;
    }

    Ged125InvokeMessage(Ged125MessageHeader mhdr, long invokeId) {
        super(mhdr);
        if(invokeId < 0 || invokeId > UINT_MAX_L)
            throw new IllegalArgumentException("invalid invoke ID: " + invokeId);
        this.invokeId = invokeId;
    }

    protected void writeMSG(Ged125OutputStream out) throws IOException {
        super.writeMSG(out);
        // Written in the same place it is read, after the base message data.
        out.writeUINT_L(invokeId);
    }

    public String paramString() {
        return super.paramString() + ",invokeId=" + invokeId;
    }
}
