package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * InitServiceCtrlReq message, sent by a client service to register its
 * interest in service control information on an InitServiceCtrl dialogue.
 */
public class Ged125InitServiceCtrlReq extends Ged125ServiceControlInitMessage {

    /**
     * Default constructor constructs an uninitialized Ged125InitServiceCtrlReq
     * message.
     */
    Ged125InitServiceCtrlReq() {
    } //Ged125InitServiceCtrlReq

    /**
     * Input constructor constructs a Ged125InitServiceCtrlReq message from an
     * input stream.
     *
     * @param mhdr message header.
     * @param schdr service control message header.
     * @param in GED-125 protocol input stream.
     * @throws IOException if there was an I/O read error.
     */
    Ged125InitServiceCtrlReq(Ged125MessageHeader mhdr, Ged125ServiceControlMessageHeader schdr, Ged125InputStream in) throws IOException {
        // Reads only the fields the superclass reads, because this message adds no fields of its
        // own.
        super(mhdr, schdr, in);
    } //Ged125InitServiceCtrlReq

    /**
     * Normal constructor constructs a Ged125InitServiceCtrlReq message from
     * its required fields.
     */
    public Ged125InitServiceCtrlReq(int dialogueId,
                                    int sendSeqNo,
                                    long invokeId) {
        // The header is built with 1, the same value the hashtable constructor passes. Keep the
        // two in step so both forms produce the same kind of header.
        super(new Ged125ServiceControlMessageHeader(INIT_SERVICE_CTRL_REQ, dialogueId, sendSeqNo),
              invokeId);
    } //Ged125InitServiceCtrlReq

    /**
     * Constructs a Ged125InitServiceCtrlReq message from a hashtable.
     */
    public Ged125InitServiceCtrlReq(Hashtable paramTable) {
        // A missing "invokeid" key makes Long.parseLong receive null, which throws
        // NumberFormatException. No dialogue id or sequence number is taken from the table.
        super(new
              Ged125ServiceControlMessageHeader(INIT_SERVICE_CTRL_REQ),
              Long.parseLong( (String) paramTable.get("invokeid")));
    }

    /**
     * Writes this message to an output stream.
     *
     * @param out GED-125 protocol output stream.
     * @throws IOException if there was an I/O write error.
     */
    protected void writeMSG(Ged125OutputStream out) throws IOException {
        // The body is exactly the inherited fields, so the read and write sides stay symmetric.
        super.writeMSG(out);
    } //writeMSG

} //class Ged125InitServiceCtrlReq
