/*
 * Confirms that a service control request failed by carrying the request's header and invoke data
 * plus an error code. Each public constructor checks the code against E_FIRST..E_LAST, and the
 * check runs after the parent has been built. writeMSG appends the code as one UINT after the
 * parent's fields, the same position the stream constructor reads it from.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

public class Ged125DialogueFailureConf extends Ged125ServiceControlInvokeMessage {
    public final int errorCode;

    Ged125DialogueFailureConf() {
        this.errorCode = -1;
    }

    Ged125DialogueFailureConf(final Ged125MessageHeader mhdr, final Ged125ServiceControlMessageHeader schdr, final Ged125InputStream in)
            throws IOException {
        super(mhdr, schdr, in);

        this.errorCode = in.readUINT();
    }

    /**
     * The header is derived from msg with the DIALOGUE_FAILURE_CONF type, and msg also supplies
     * the invoke data.
     */
    public Ged125DialogueFailureConf(final Ged125ServiceControlInvokeMessage msg, final int errorCode) {
        super(new Ged125ServiceControlMessageHeader(DIALOGUE_FAILURE_CONF, msg), msg);

        if (errorCode < E_FIRST || errorCode > E_LAST) {
            throw new IllegalArgumentException("invalid error code: " + errorCode);
        }

        this.errorCode = errorCode;
    }

    /**
     * Same as the previous constructor, except that the send sequence number is given explicitly.
     */
    public Ged125DialogueFailureConf(final Ged125ServiceControlInvokeMessage msg, final int sendSeqNo, final int errorCode) {
        super(new Ged125ServiceControlMessageHeader(DIALOGUE_FAILURE_CONF, msg, sendSeqNo), msg);

        if (errorCode < E_FIRST || errorCode > E_LAST) {
            throw new IllegalArgumentException("invalid error code: " + errorCode);
        }

        this.errorCode = errorCode;
    }

    /**
     * Builds the confirmation from raw dialogue id, sequence number and invoke id when no request
     * object is at hand.
     */
    public Ged125DialogueFailureConf(final int dialogueId, final int sendSeqNo, final long invokeId, final int errorCode) {
        super(new Ged125ServiceControlMessageHeader(DIALOGUE_FAILURE_CONF,dialogueId,sendSeqNo),invokeId);

        if (errorCode < E_FIRST || errorCode > E_LAST) {
            throw new IllegalArgumentException("invalid error code: " + errorCode);
        }

        this.errorCode = errorCode;
    }

    /**
     * Needs the keys dialogueid, sendseqno and invokeid as decimal strings, and errorcode as a
     * STATUS name. A missing or non-numeric number throws NumberFormatException.
     */
    public Ged125DialogueFailureConf(final Hashtable paramTable) {
        super(new Ged125ServiceControlMessageHeader(DIALOGUE_FAILURE_CONF,Integer.parseInt((String)paramTable.get("dialogueid")),Integer.parseInt((String)paramTable.get("sendseqno"))),Long.parseLong((String)paramTable.get("invokeid")));

        final int errorCode = Ged125MessageConstants.STATUS.toTagID((String)paramTable.get("errorcode"));

        if (errorCode < E_FIRST || errorCode > E_LAST) {
            throw new IllegalArgumentException("invalid error code: " + errorCode);
        }

        this.errorCode = errorCode;
    }

    @Override
    protected void writeMSG(final Ged125OutputStream out) throws IOException {
        super.writeMSG(out);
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
