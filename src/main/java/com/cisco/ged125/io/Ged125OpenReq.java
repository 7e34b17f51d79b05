/*
 * Models the open request that carries a version number and an idle timeout after the inherited
 * communications fields. It can be decoded from a stream, built from explicit values that are
 * range-checked, or built from a string parameter table that goes through those same checks.
 * writeMSG emits the fields in the same order that the decoding constructor reads them.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A GED-125 Open Request communications message.
 */
public class Ged125OpenReq
    extends Ged125CommunicationsMessage
{
    /**
     * Both fields are final, so this constructor must still assign them; -1 marks them as unset.
     */
    Ged125OpenReq() {
        versionNumber = -1;
        idleTimeout = -1;
    }

    /**
     * The superclass consumes the inherited fields from the stream first, so the two reads below
     * land on the version and then the timeout.
     */
    Ged125OpenReq(Ged125MessageHeader mhdr, Ged125InputStream in)
            throws IOException {
        super(mhdr, in);
        versionNumber = in.readUINT();
        idleTimeout = in.readUINT();
    }

    /**
     * Creates a new Ged125OpenReq message.
     *
     * @param invokeId the subsequent message invocation identifier.
     * @param versionNumber the highest version supported.
     * @param idleTimeout the maximum time allowed between messages.
     */
    public Ged125OpenReq(long invokeId,
                         int versionNumber,
                         int idleTimeout) {
        super(new Ged125MessageHeader(OPEN_REQ), invokeId);
        // Negative values are rejected before any field is assigned.
        if ((versionNumber < 0) || (versionNumber > Integer.MAX_VALUE)) {
            throw new IllegalArgumentException("invalid verion number: " +
                                               versionNumber);
        }
        if ((idleTimeout < 0) || (idleTimeout > Integer.MAX_VALUE)) {
            throw new IllegalArgumentException("invalid idle Timeout: " +
                                               idleTimeout);
        }
        this.versionNumber = versionNumber;
        this.idleTimeout = idleTimeout;
    }

    /**
     * The keys are lower-case and their values must be decimal text. A missing key makes the parse
     * throw NumberFormatException.
     */
    public Ged125OpenReq(Hashtable paramTable)
    {
        this(Long.parseLong((String)paramTable.get("invokeid")),
             Integer.parseInt((String)paramTable.get("versionnumber")),
             Integer.parseInt((String)paramTable.get("idletimeout"))
             );
    }

    /**
     * Each UINT is written as four big-endian bytes, so a timeout of 30 becomes 00 00 00 1E.
     */
    protected void writeMSG(Ged125OutputStream out)
            throws IOException {
        super.writeMSG(out);
        out.writeUINT(versionNumber);
        out.writeUINT(idleTimeout);
    }

    public final int versionNumber;
    public final int idleTimeout;

    public String paramString() {
        return (super.paramString() +
                ",versionNumber=" + versionNumber +
                ",idleTimeout=" + idleTimeout
                );
    }

}
