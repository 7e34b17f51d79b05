/*
 * Confirms that an invoked request failed, carrying the request's invoke data and a status code.
 * The status is one UINT written after the parent's fields and read back from the same position.
 * Both public constructors reject statuses outside E_FIRST..E_LAST.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

public class Ged125FailureConf extends Ged125InvokeMessage {
    public final int status;

    Ged125FailureConf() {
        this.status = -1;
    }

    Ged125FailureConf(final Ged125MessageHeader mhdr, final Ged125InputStream in) throws IOException {
        super(mhdr, in);
        this.status = in.readUINT();
    }

    /**
     * msg supplies the invoke data being answered.
     */
    public Ged125FailureConf(final Ged125InvokeMessage msg, final int status) {
        super(new Ged125MessageHeader(FAILURE_CONF), msg);

        if (status < E_FIRST || status > E_LAST) {
            throw new IllegalArgumentException("invalid status code: " + status);
        }

        this.status = status;
    }

    /**
     * invokeid must be a decimal string, and status must be a STATUS name that is mapped to its
     * id; a missing invokeid throws NumberFormatException.
     */
    public Ged125FailureConf(final Hashtable paramTable) {
        super(new Ged125MessageHeader(FAILURE_CONF),Long.parseLong((String)paramTable.get("invokeid")));

        final int status = Ged125MessageConstants.STATUS.toTagID((String)paramTable.get("status"));

        if (status < E_FIRST || status > E_LAST) {
            throw new IllegalArgumentException("invalid status code: " + status);
        }

        this.status = status;
    }

    @Override
    protected void writeMSG(final Ged125OutputStream out) throws IOException {
        super.writeMSG(out);
        out.writeUINT(status);
    }

    @Override
    public String paramString() {
        final StringBuffer buf = new StringBuffer();
        buf.append(super.paramString());
        buf.append(",status=");
        buf.append(Ged125MessageConstants.STATUS.toString(this.status));

        return buf.toString();
    }
}
