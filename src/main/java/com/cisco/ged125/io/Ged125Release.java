package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A GED-125 Release service control message.
 */
public class Ged125Release
    extends Ged125ServiceControlMessage
{
    /**
     * -1 marks a message not built from arguments or the stream.
     */
    Ged125Release() {
        this.cause = -1;
    }

    Ged125Release(Ged125MessageHeader mhdr,
                  Ged125ServiceControlMessageHeader schdr,
                  Ged125InputStream in)
            throws IOException {
        super(mhdr, schdr);
        cause = in.readUINT();
    }

    /**
     * Creates a new Ged125Release message.
     *
     * @param dialogueId the dialogue identifier of this dialogue.
     * @param sendSeqNo the sequence number of this message on this dialogue.
     * @param cause the cause for the connection release.
     */
    public Ged125Release(int dialogueId,
                         int sendSeqNo,
                         int cause) {
        // Only cause codes 0 and 1 are accepted; anything else throws IllegalArgumentException.
        super(new Ged125ServiceControlMessageHeader(RELEASE, dialogueId, sendSeqNo));
        if ((cause != CAUSE_NORMAL_CALL_CLEARING) &&
            (cause != CAUSE_NO_ROUTE_TO_DESTINATION))
            throw new IllegalArgumentException("invalid cause code: " +
                                               cause);
        this.cause = cause;
    }

    /**
     * The cause is given by name and mapped through RELEASE_CAUSE.toTagID before the 0/1 check.
     */
    public Ged125Release(Hashtable paramTable)
    {
        this(Integer.parseInt((String)paramTable.get("dialogueid")),
             Integer.parseInt((String)paramTable.get("sendseqno")),
             Ged125MessageConstants.RELEASE_CAUSE.toTagID((String)paramTable.get("cause"))
             );
    }

    protected void writeMSG(Ged125OutputStream out)
            throws IOException {
        super.writeMSG(out);
        out.writeUINT(cause);
    }

    public final int cause;

    public final String causeString() {
        return (Ged125MessageConstants.RELEASE_CAUSE.toString(cause));
    }

    public String paramString() {
        return (super.paramString() +
                ",cause=" + causeString()
                );
    }
}
