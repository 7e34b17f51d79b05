/*
 * Reports the failure of a dialogue as a service control message with no invoke data, only the
 * header and an error code. The code is read and written as one UINT after the parent's fields.
 * Every public constructor rejects codes outside E_FIRST..E_LAST.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

public class Ged125DialogueFailureEvent extends Ged125ServiceControlMessage {
    public final int errorCode;

    Ged125DialogueFailureEvent() {
        this.errorCode = -1;
    }

    Ged125DialogueFailureEvent(
        final Ged125MessageHeader mhdr,
        final Ged125ServiceControlMessageHeader schdr,
        final Ged125InputStream in
    ) throws IOException {
        super(mhdr,schdr);

        this.errorCode = in.readUINT();
    }

    /**
     * The header is derived from msg with the DIALOGUE_FAILURE_EVENT type.
     */
    public Ged125DialogueFailureEvent(final Ged125ServiceControlMessage msg, final int errorCode) {
        super(new Ged125ServiceControlMessageHeader(DIALOGUE_FAILURE_EVENT,msg));

        if (errorCode < E_FIRST || errorCode > E_LAST) {
            throw new IllegalArgumentException("invalid error code: " + errorCode);
        }

        this.errorCode = errorCode;
    }

    public Ged125DialogueFailureEvent(final Ged125ServiceControlMessage msg, final int sendSeqNo, final int errorCode) {
        super(new Ged125ServiceControlMessageHeader(DIALOGUE_FAILURE_EVENT,msg,sendSeqNo));

        if (errorCode < E_FIRST || errorCode > E_LAST) {
            throw new IllegalArgumentException("invalid error code: " + errorCode);
        }

        this.errorCode = errorCode;
    }

    public Ged125DialogueFailureEvent(final int dialogueId, final int sendSeqNo, final int errorCode) {
        super(new Ged125ServiceControlMessageHeader(DIALOGUE_FAILURE_EVENT,dialogueId,sendSeqNo));

        if (errorCode < E_FIRST || errorCode > E_LAST) {
            throw new IllegalArgumentException("invalid error code: " + errorCode);
        }

        this.errorCode = errorCode;
    }

    /**
     * Delegates to the raw-value constructor so that the table path gets the same range check.
     * dialogueid and sendseqno must be decimal strings, and errorcode must be a STATUS name.
     */
    public Ged125DialogueFailureEvent(final Hashtable paramTable) {
        this(Integer.parseInt((String)paramTable.get("dialogueid")),Integer.parseInt((String)paramTable.get("sendseqno")),Ged125MessageConstants.STATUS.toTagID((String)paramTable.get("errorcode")));
    }

    @Override
    protected void writeMSG(final Ged125OutputStream out) throws IOException {
        super.writeMSG(out);
        // Written after the parent's fields to match the order in which the stream constructor
        // reads them.
        out.writeUINT(errorCode);
    }

    @Override
    public String paramString() {
        final StringBuffer buf = new StringBuffer();
        buf.append(super.paramString());
        buf.append(",errorCode=");
        buf.append(Ged125MessageConstants.STATUS.toString(errorCode));

        return buf.toString();
    }
}
