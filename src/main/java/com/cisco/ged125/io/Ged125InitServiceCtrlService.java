package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The InitServiceCtrlService message is sent over an InitServiceCtrl
 * dialogue to report to a client service the current state of a particular
 * service's operations.
 */
public class Ged125InitServiceCtrlService extends Ged125ServiceControlInitMessage {

    /**
     * Identifies the service this state applies to.
     * Valid values: [-1..65535].
     */
    public final int serviceId;

    /**
     * Whether this service is available now.
     */
    public final boolean availableNow;

    /**
     * Number of inbound calls (i.e., [0..2E31-1]).
     */
    public final int callsInNow;

    /**
     * Number of outbound calls (i.e., [0..2E31-1]).
     */
    public final int callsOutNow;

    /**
     * Default constructor constructs an uninitialized
     * Ged125InitServiceCtrlService message.
     */
    Ged125InitServiceCtrlService() {
        // These values lie outside the ranges the public constructors accept, so an instance built
        // here can be told apart from one that holds real data.
        serviceId = -999;
        availableNow = false;
        callsInNow = -1;
        callsOutNow = -1;
    } //Ged125InitServiceCtrlService

    /**
     * Input constructor constructs a Ged125InitServiceCtrlService message from
     * an input stream.
     *
     * @param mhdr message header.
     * @param schdr service control message header.
     * @param in GED-125 protocol input stream.
     * @throws IOException if there was an I/O read error.
     */
    Ged125InitServiceCtrlService(Ged125MessageHeader mhdr, Ged125ServiceControlMessageHeader schdr, Ged125InputStream in) throws IOException {
        super(mhdr, schdr, in);
        // The read order INT, BOOL, UINT, UINT must match the write order in writeMSG, or every
        // later field is misread.
        serviceId = in.readINT();
        availableNow = in.readBOOL();
        callsInNow = in.readUINT();
        callsOutNow = in.readUINT();
    } //Ged125InitServiceCtrlService

    /**
     * Normal constructor constructs a Ged125InitServiceCtrlService message
     * from its required fields.
     */
    public Ged125InitServiceCtrlService(Ged125InitServiceCtrlReq msg,
                                        int serviceId,
                                        boolean availableNow,
                                        int callsInNow,
                                        int callsOutNow) {
        // Reuses 14, like the hashtable constructor, and builds the header and the inherited
        // fields from the request msg.
        super(new Ged125ServiceControlMessageHeader(INIT_SERVICE_CTRL_SERVICE, msg), msg);
        // -1 is accepted alongside [0..65535], so the valid range is 65537 values.
        if (((serviceId < SVCID_MIN) || (serviceId > SVCID_MAX)) ) {
            throw new IllegalArgumentException("invalid service identifier: " + serviceId);
        } else if ( callsInNow < 0 || callsInNow > Integer.MAX_VALUE ) {
            throw new IllegalArgumentException("invalid number of inbound calls: " + callsInNow);
        } else if ( callsOutNow < 0 || callsOutNow > Integer.MAX_VALUE ) {
            throw new IllegalArgumentException("invalid number of outbound calls: " + callsOutNow);
        }
        // Fields are assigned only after every check has passed.
        this.serviceId = serviceId;
        this.availableNow = availableNow;
        this.callsInNow = callsInNow;
        this.callsOutNow = callsOutNow;
    } //Ged125InitServiceCtrlService

    /**
     * Constructs a Ged125InitServiceCtrlService message from a hashtable.
     */
    public Ged125InitServiceCtrlService(Hashtable paramTable) {
        // A missing key makes the parse calls throw NumberFormatException. That exception is a
        // subclass of IllegalArgumentException, so a caller catching the latter also catches
        // missing or non-numeric values.
        super(new
              Ged125ServiceControlMessageHeader(INIT_SERVICE_CTRL_SERVICE),
              Long.parseLong( (String) paramTable.get("invokeid")));
        int serviceId =
            Integer.parseInt( (String) paramTable.get("serviceid"));
        if ( (serviceId < SVCID_MIN) || (serviceId > SVCID_MAX)) {
            throw new IllegalArgumentException(
                                               "invalid service identifier: " +
                                               serviceId);
        }
        int callsInNow =
            Integer.parseInt( (String) paramTable.get("callsinnow"));
        if (callsInNow < 0 || callsInNow > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(
                "invalid number of inbound calls: " + callsInNow);
        }
        int callsOutNow =
            Integer.parseInt( (String) paramTable.get("callsoutnow"));
        if (callsOutNow < 0 || callsOutNow > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(
                "invalid number of outbound calls: " + callsOutNow);
        }
        // Boolean.valueOf yields true only for "true", ignoring case. A missing key or any other
        // text gives false, never an exception.
        boolean availableNow =
            Boolean.valueOf( (String) paramTable.get("availablenow")).
            booleanValue();
        this.serviceId = serviceId;
        this.availableNow = availableNow;
        this.callsInNow = callsInNow;
        this.callsOutNow = callsOutNow;
    }

    /**
     * Writes this message to an output stream.
     *
     * @param out GED-125 protocol output stream.
     * @throws IOException if there was an I/O write error.
     */
    protected void writeMSG(Ged125OutputStream out) throws IOException {
        // The field order must mirror the input constructor exactly.
        super.writeMSG(out);
        out.writeINT(serviceId);
        out.writeBOOL(availableNow);
        out.writeUINT(callsInNow);
        out.writeUINT(callsOutNow);
    } //writeMSG

    /**
     * Returns parameters of this message.
     */
    public String paramString() {
        // Produces, for example, "...,serviceId=7,availableNow=true,callsInNow=3,callsOutNow=0".
        return super.paramString() + ","+
            "serviceId=" + serviceId + ","+
            "availableNow=" + availableNow + ","+
            "callsInNow=" + callsInNow + ","+
            "callsOutNow=" + callsOutNow;
    } //paramString

} //class Ged125InitServiceCtrlService
