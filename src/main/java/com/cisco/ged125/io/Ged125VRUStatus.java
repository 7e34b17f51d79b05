/*
 * Models a VRU status service-control message made of a current time, a time zone, an operational
 * status and sixteen signed status variables. A message is filled either by reading these fields
 * in order from an input stream, or from caller values, defaults or a parameter table. writeMSG
 * emits the fields in the same order after the superclass part, so the read and write sequences
 * must stay aligned. The variables are stored from index zero but are addressed 1 to 16 through
 * statusVariable.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

public class Ged125VRUStatus extends Ged125ServiceControlMessage {
    public final Date currentTime;
    public final TimeZone timeZoneDelta;
    public final int operationalStatus;
    /**
     * Every constructor allocates a new zero-filled array of sixteen entries, so any variable that
     * is never set goes out as zero.
     */
    private final int[] statusVariables;

    Ged125VRUStatus(Ged125MessageHeader mhdr, Ged125ServiceControlMessageHeader schdr, Ged125InputStream in) throws IOException {
        super(mhdr, schdr);

        this.statusVariables = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // This order must match writeMSG: time, zone, unsigned status, then sixteen signed ints.
        this.currentTime = in.readTIME();
        this.timeZoneDelta = in.readTZ();
        this.operationalStatus = in.readUINT();

        for (int i = 0; i < this.statusVariables.length; ++i) {
            this.statusVariables[i] = in.readINT();
        }
    }

    /**
     * Uses the current time, the default time zone, status zero and all variables zero.
     */
    public Ged125VRUStatus() {
        super(new Ged125ServiceControlMessageHeader(VRU_STATUS));

        this.statusVariables = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        this.currentTime = new Date();
        this.timeZoneDelta = TimeZone.getDefault();
        this.operationalStatus = 0;
    }

    public Ged125VRUStatus(int operationalStatus, int[] status) {
        super(new Ged125ServiceControlMessageHeader(VRU_STATUS));

        this.statusVariables = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // The status must lie in 0..127; for example, 128 throws before the time fields are
        // assigned.
        if ((operationalStatus < 0) || (operationalStatus > 127)) {
            throw new IllegalArgumentException("invalid operational status: " + operationalStatus);
        }

        this.currentTime = new Date();
        this.timeZoneDelta = TimeZone.getDefault();
        this.operationalStatus = operationalStatus;

        // A null array leaves every variable at zero. A longer array is cut to sixteen entries,
        // and a shorter one fills only the leading slots: three values set variables 1 to 3.
        if (status != null) {
            int max = (status.length > this.statusVariables.length) ? this.statusVariables.length : status.length;

            for (int i = 0; i < max; ++i) {
                this.statusVariables[i] = status[i];
            }
        }
    }

    public Ged125VRUStatus(Hashtable paramTable) {
        super(new Ged125ServiceControlMessageHeader(VRU_STATUS));

        this.statusVariables = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        this.currentTime = new Date();
        this.timeZoneDelta = TimeZone.getDefault();

        // A missing key yields null, which parseInt rejects with NumberFormatException, so the
        // table must hold a decimal string here.
        int operationalStatus = Integer.parseInt((String)paramTable.get("operationalstatus"));

        if ((operationalStatus < 0) || (operationalStatus > 127)) {
            throw new IllegalArgumentException("invalid operational status: " + operationalStatus);
        }

        this.operationalStatus = operationalStatus;

        // Entries equal to -1 are skipped below, so such an entry leaves that variable at zero
        // instead of sending -1.
        int[] status = genStatusVariables(paramTable);

        int max = (status.length > this.statusVariables.length) ? this.statusVariables.length : status.length;

        for (int ii = 0; ii < max; ++ii) {
            if (status[ii] == -1) {
                continue;
            }

            this.statusVariables[ii] = status[ii];
        }
    }

    protected void writeMSG(Ged125OutputStream out) throws IOException {
        super.writeMSG(out);

        out.writeTIME(this.currentTime);
        out.writeTZ(this.timeZoneDelta);
        out.writeUINT(this.operationalStatus);

        for (int i = 0; i < this.statusVariables.length; ++i) {
            out.writeINT(this.statusVariables[i]);
        }
    }

    public int statusVariable(int i) {
        // Indexes are one-based: 1 reads element 0 and 16 reads element 15, and any other index
        // throws.
        if ((i < 1) || (i > 16)) {
            throw new ArrayIndexOutOfBoundsException("invalid statusVariable index: " + i);
        }

        return this.statusVariables[(i - 1)];
    }

    public String statusVariableString(int i) {
        return String.valueOf(statusVariable(i));
    }

    public String timeZoneDeltaString() {
        // getRawOffset is in milliseconds, so dividing by 1000 prints seconds; for example,
        // -18000000 becomes -18000.
        return "[id=" + this.timeZoneDelta.getID() + ",offset=" + this.timeZoneDelta.getRawOffset() / 1000 + "]";
    }

    public String paramString() {
        StringBuffer buf = new StringBuffer();

        buf.append(super.paramString()).append(",currentTime=").append(this.currentTime).append(",timeZoneDelta=").append(timeZoneDeltaString()).append(",operationalStatus=").append(this.operationalStatus);

        if (this.statusVariables != null) {
            for (int i = 1; i <= this.statusVariables.length; ++i) {
                buf.append(",statusVariable").append(i).append("=").append(statusVariableString(i));
            }
        }

        return buf.toString();
    }
}
