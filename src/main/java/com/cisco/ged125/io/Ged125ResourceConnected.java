package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A GED-125 Resource Connected service control message.
 */
public class Ged125ResourceConnected
    extends Ged125ServiceControlMessage
{
    /**
     * Carries no fields of its own beyond the service control header.
     */
    Ged125ResourceConnected() {
    }

    Ged125ResourceConnected(Ged125MessageHeader mhdr,
                            Ged125ServiceControlMessageHeader schdr,
                            Ged125InputStream in)
            throws IOException {
        super(mhdr, schdr);
    }

    /**
     * Creates a new Ged125ResourceConnected message with all mandatory
     * fields defined.
     *
     * @param dialogueId the dialogue identifier of this dialogue.
     * @param sendSeqNo the sequence number of this message on this dialogue.
     */
    public Ged125ResourceConnected(int dialogueId,
                                   int sendSeqNo) {
        super(new Ged125ServiceControlMessageHeader(RESOURCE_CONNECTED,
                                                    dialogueId, sendSeqNo));
    }

    /**
     * Creates a new Ged125ResourceConnected message from the specified
     * original ConnectToResource message.
     *
     * @param msg the original ConnectToResource request instruction message.
     * @param sendSeqNo the sequence number of this message on this dialogue.
     */
    public Ged125ResourceConnected(Ged125ConnectToResource msg,
                                   int sendSeqNo) {
        // The dialogue comes from the original ConnectToResource message, so the reply is tied to
        // it.
        super(new Ged125ServiceControlMessageHeader(RESOURCE_CONNECTED,
                                                    msg, sendSeqNo));
    }

    public Ged125ResourceConnected(Hashtable paramTable)
    {
        this(Integer.parseInt((String)paramTable.get("dialogueid")),
             Integer.parseInt((String)paramTable.get("sendseqno"))
             );
    }

    /**
     * At encode version below 4, including the default 3, the superclass part is not written at
     * all. The nested stream copies the outer version, so this check sees the caller's setting.
     */
    protected void writeMSG(Ged125OutputStream out)
            throws IOException {
        if (out.getVersion() >= 4)
            super.writeMSG(out);
    }
}
