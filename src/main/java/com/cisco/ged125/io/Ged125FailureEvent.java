/*
 * Reports a failure not tied to an invoked request: only the message header and a status code,
 * written as one UINT after the parent's fields. Both public constructors check the status against
 * E_FIRST..E_LAST, and the stream constructor keeps whatever value it reads.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

public class Ged125FailureEvent extends Ged125Message {
    public final int status;

    Ged125FailureEvent() {
        this.status = -1;
    }

    Ged125FailureEvent(final Ged125MessageHeader mhdr, final Ged125InputStream in) throws IOException {
        super(mhdr);
        this.status = in.readUINT();
    }

    public Ged125FailureEvent(final int status) {
        super(new Ged125MessageHeader(FAILURE_EVENT));

        if (status < E_FIRST || status > E_LAST) {
            throw new IllegalArgumentException("invalid status code: " + status);
        }

        this.status = status;
    }

    /**
     * status is a STATUS name that is converted to its id before the same range check the int
     * constructor applies.
     */
    public Ged125FailureEvent(Hashtable paramTable) {
        super(new Ged125MessageHeader(FAILURE_EVENT));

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
