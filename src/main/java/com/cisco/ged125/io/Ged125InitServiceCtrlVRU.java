package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * The InitServiceCtrlVRU message is sent over an InitServiceCtrl dialogue
 * to report to a client service the current state of a particular VRU's
 * operations: current time, time zone, operational status and sixteen
 * status variables.
 */
public class Ged125InitServiceCtrlVRU extends Ged125ServiceControlInitMessage {

    /**
     * The current time.
     */
    public final Date currentTime;

    /**
     * The time zone.
     */
    public final TimeZone timeZoneDelta;

    /**
     * The VRU's aggregate operational status.
     * Valid values: any value in the range [0..127].
     */
    public final int operationalStatus;

    /** A fixed list of sixteen status variables. */
    private final int[] statusVariables =
        { 0, 0, 0, 0,
          0, 0, 0, 0,
          0, 0, 0, 0,
          0, 0, 0, 0 };

    /**
     * Default constructor constructs an uninitialized
     * Ged125InitServiceCtrlVRU message.
     */
    Ged125InitServiceCtrlVRU() {
        // The status variables keep their all-zero initial values.
        currentTime = null;
        timeZoneDelta = null;
        operationalStatus = -1;
    } //Ged125InitServiceCtrlVRU

    /**
     * Input constructor constructs a Ged125InitServiceCtrlVRU message from
     * an input stream.
     *
     * @param mhdr message header.
     * @param schdr service control message header.
     * @param in GED-125 protocol input stream.
     * @throws IOException if there was an I/O read error.
     */
    Ged125InitServiceCtrlVRU(Ged125MessageHeader mhdr, Ged125ServiceControlMessageHeader schdr, Ged125InputStream in) throws IOException {
        super(mhdr, schdr, in);
        // The read order is TIME, TZ, UINT, then sixteen INTs, and it must match writeMSG.
        currentTime = in.readTIME();
        timeZoneDelta = in.readTZ();
        operationalStatus = in.readUINT();
        // Exactly sixteen values are read. No count is carried on the wire, so the array length
        // fixes the layout.
        for ( int i = 0; i < statusVariables.length; ++i ) {
            statusVariables[i] = in.readINT();
        }
    } //Ged125InitServiceCtrlVRU

    /**
     * Normal constructor constructs a Ged125InitServiceCtrlVRU message from
     * its required fields.  The operational status defaults to 0.
     */
    public Ged125InitServiceCtrlVRU(Ged125InitServiceCtrlReq msg) {
        super(new Ged125ServiceControlMessageHeader(INIT_SERVICE_CTRL_VRU, msg), msg);
        // The time is captured when the message is built, not when it is written. The zone is the
        // JVM default.
        currentTime = new Date();
        timeZoneDelta = TimeZone.getDefault();
        operationalStatus = 0;
    } //Ged125InitServiceCtrlVRU

    /**
     * Construct a Ged125InitServiceCtrlVRU message from its required
     * fields and statistics parameters.
     */
    public Ged125InitServiceCtrlVRU(Ged125InitServiceCtrlReq msg, int operationalStatus, int[] status) {
        super(new Ged125ServiceControlMessageHeader(INIT_SERVICE_CTRL_VRU, msg), msg);
        if ( operationalStatus < 0 || operationalStatus > 127 ) {
            throw new IllegalArgumentException("invalid operational status: " + operationalStatus);
        }
        this.currentTime = new Date();
        this.timeZoneDelta = TimeZone.getDefault();
        this.operationalStatus = operationalStatus;
        // A null array leaves all sixteen at 0. A shorter array sets only the leading entries:
        // with 3 values, 4..16 stay 0. A longer one is cut at 16.
        if ( status != null ) {
            int max = status.length > statusVariables.length? statusVariables.length : status.length;
            for ( int i = 0; i < max; ++i ) {
                statusVariables[i] = status[i];
            }
        }
    } //Ged125InitServiceCtrlVRU

    /**
     * Construct a Ged125InitServiceCtrlVRU message from a hashtable.
     * Status variables given as -1 keep their default value.
     */
    public Ged125InitServiceCtrlVRU(Hashtable paramTable) {
        super(new Ged125ServiceControlMessageHeader(INIT_SERVICE_CTRL_VRU),
              Long.parseLong( (String) paramTable.get("invokeid")));
        currentTime = new Date();
        timeZoneDelta = TimeZone.getDefault();
        int operationalStatus = Integer.parseInt( (String) paramTable.get(
            "operationalstatus"));
        if (operationalStatus < 0 || operationalStatus > 127) {
            throw new IllegalArgumentException(
                "invalid operational status: " + operationalStatus);
        }
        this.operationalStatus = operationalStatus;
        int[] status = genStatusVariables(paramTable);
        int max = status.length > statusVariables.length?
            statusVariables.length : status.length;
        for (int ii = 0; ii < max; ++ii) {
            // -1 means "keep the default", so a status variable cannot be set to -1 through the
            // hashtable. It stays 0.
            if (status[ii] != -1) {
              statusVariables[ii] = status[ii];
            }
        }
    }

    /**
     * Writes this message to an output stream.
     *
     * @param out GED-125 protocol output stream.
     * @throws IOException if there was an I/O write error.
     */
    protected void writeMSG(Ged125OutputStream out) throws IOException {
        super.writeMSG(out);
        out.writeTIME(currentTime);
        out.writeTZ(timeZoneDelta);
        out.writeUINT(operationalStatus);
        for ( int i = 0; i < statusVariables.length; ++i ) {
            out.writeINT(statusVariables[i]);
        }
    } //writeMSG

    /**
     * Returns the statistic by index from within [1..16].
     */
    public int statusVariable(int i) {
        // The index is 1-based: 1 maps to statusVariables[0] and 16 to statusVariables[15].
        if ( i < 1 || i > 16 ) {
            throw new ArrayIndexOutOfBoundsException("invalid statusVariable index: " + i);
        }
        return statusVariables[i - 1];
    } //statusVariable

    /**
     * Returns the string form of the specified statistic by
     * index from within [1..16].
     */
    public String statusVariableString(int i) {
        return String.valueOf(statusVariable(i));
    } //statusVariableString

    /**
     * Returns the string form of the time zone delta.
     */
    public String timeZoneDeltaString() {
        // getRawOffset is in milliseconds and excludes daylight saving. Dividing by 1000 gives
        // seconds, so -18000000 shows as offset=-18000.
        return "[id="+timeZoneDelta.getID()+",offset="+timeZoneDelta.getRawOffset()/1000+"]";
    } //timeZoneDeltaString

    /**
     * Returns parameters of this message.
     */
    public String paramString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.paramString()).append(",")
            .append("currentTime=").append(currentTime).append(",")
            .append("timeZoneDelta=").append(timeZoneDeltaString()).append(",")
            .append("operationalStatus=").append(operationalStatus);
        if ( statusVariables != null ) {
            // Counts from 1 because statusVariableString takes the 1-based index.
            for ( int i = 1; i <= statusVariables.length; ++i ) {
                buf.append(",")
                    .append("statusVariable").append(i).append("=").append(statusVariableString(i));
            }
        }
        return buf.toString();
    } //paramString

} //class Ged125InitServiceCtrlVRU
