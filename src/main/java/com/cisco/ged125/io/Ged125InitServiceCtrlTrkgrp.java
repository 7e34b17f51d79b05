package com.cisco.ged125.io;

import com.cisco.util.ArrayIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The InitServiceCtrlTrkgrp message is sent over an InitServiceCtrl
 * dialogue to report to a client service the current state of a particular
 * trunk group's trunks.  Each trunk's status is identified by a trunk number
 * and a status.
 */
public class Ged125InitServiceCtrlTrkgrp extends Ged125ServiceControlInitMessage {

    /**
     * Identifies the trunk group.
     * Valid values: [0..65535].
     */
    public final int trunkGroupId;

    /**
     * The list of Ged125TrunkStatus identifying the current state of the
     * cited trunk group's trunks.
     */
    private final Ged125TrunkStatus[] trunks;

    /**
     * Default constructor constructs an uninitialized
     * Ged125InitServiceCtrlTrkgrp message.
     */
    Ged125InitServiceCtrlTrkgrp() {
        // A null array is handled by writeMSG and paramString, which both treat it as zero trunks.
        trunkGroupId = -1;
        trunks = null;
    } //Ged125InitServiceCtrlTrkgrp

    /**
     * Input constructor constructs a Ged125InitServiceCtrlTrkgrp message from
     * an input stream.
     *
     * @param mhdr message header.
     * @param schdr service control message header.
     * @param in GED-125 protocol input stream.
     * @throws IOException if there was an I/O read error.
     */
    Ged125InitServiceCtrlTrkgrp(Ged125MessageHeader mhdr, Ged125ServiceControlMessageHeader schdr, Ged125InputStream in) throws IOException {
        super(mhdr, schdr, in);
        // The group id is read before the count, matching the order in writeMSG.
        trunkGroupId = in.readUINT();
        int trunkCount = in.readUINT();
        // A negative count is rejected before the loop. A zero count yields an empty array, which
        // the public constructors would refuse.
        if ( trunkCount < 0 ) {
            throw new IOException("invalid trunk count: " + trunkCount);
        }
        List trunkList = new ArrayList();
        for ( int i = 0; i < trunkCount; ++i ) {
            // Each entry consumes its own fields from the stream. This must match the two USHORTs
            // that writeMSG writes per trunk.
            trunkList.add(new Ged125TrunkStatus(in));
        }
        trunks = (Ged125TrunkStatus[]) trunkList.toArray(new Ged125TrunkStatus[trunkList.size()]);
    } //Ged125InitServiceCtrlTrkgrp

    /**
     * Normal constructor constructs a Ged125InitServiceCtrlTrkgrp message
     * from its required fields.
     */
    public Ged125InitServiceCtrlTrkgrp(Ged125InitServiceCtrlReq msg, int trunkGroupId, Ged125TrunkStatus[] trunks) {
        super(new Ged125ServiceControlMessageHeader(INIT_SERVICE_CTRL_TRKGRP, msg), msg);
        if ( trunkGroupId < 0 || trunkGroupId > TRKGRPID_MAX ) {
            throw new IllegalArgumentException("invalid trunk group identifier: " + trunkGroupId);
        } else if ( trunks == null ) {
            throw new IllegalArgumentException("invalid null list of trunks");
        } else if ( trunks.length == 0 ) {
            throw new IllegalArgumentException("invalid empty list of trunks");
        }
        this.trunkGroupId = trunkGroupId;
        // Copies into a new array, so later changes to the caller's array do not alter this
        // message. The elements themselves are shared.
        this.trunks = new Ged125TrunkStatus[trunks.length];
        for ( int i = 0; i < trunks.length; ++i ) {
            // A single null element aborts the whole construction.
            if ( trunks[i] == null ) {
                throw new IllegalArgumentException("invalid null trunk");
            }
            this.trunks[i] = trunks[i];
        }
    } //Ged125InitServiceCtrlTrkgrp

    /**
     * Constructs a Ged125InitServiceCtrlTrkgrp message from a hashtable.
     */
    public Ged125InitServiceCtrlTrkgrp(Hashtable paramTable) {
        super(new
              Ged125ServiceControlMessageHeader(INIT_SERVICE_CTRL_TRKGRP),
              Long.parseLong( (String) paramTable.get("invokeid")));
        int trunkGroupId =
            Integer.parseInt( (String) paramTable.get("trunkgroupid"));

        if (trunkGroupId < 0 || trunkGroupId > TRKGRPID_MAX) {
            throw new IllegalArgumentException(
                "invalid trunk group identifier: " + trunkGroupId);
        }
        // Applies the same null, empty and null-element rules as the normal constructor.
        Ged125TrunkStatus[] trunks = genTrunkStatus(paramTable);
        if (trunks == null) {
            throw new IllegalArgumentException("invalid null list of trunks");
        }
        else if (trunks.length == 0) {
            throw new IllegalArgumentException("invalid empty list of trunks");
        }
        this.trunkGroupId = trunkGroupId;
        this.trunks = new Ged125TrunkStatus[trunks.length];
        for (int i = 0; i < trunks.length; ++i) {
            if (trunks[i] == null) {
                throw new IllegalArgumentException("invalid null trunk");
            }
            this.trunks[i] = trunks[i];
        }
    }
    ;
    //Ged125InitServiceCtrlTrkgrp

    /**
     * Writes this message to an output stream.
     *
     * @param out GED-125 protocol output stream.
     * @throws IOException if there was an I/O write error.
     */
    protected void writeMSG(Ged125OutputStream out) throws IOException {
        super.writeMSG(out);
        out.writeUINT(trunkGroupId);
        // Guards the default-constructed instance, whose array is null, by writing a count of 0.
        int trunksCount = trunks != null? trunks.length : 0;
        out.writeUINT(trunksCount);
        for ( int i = 0; i < trunksCount; ++i ) {
            Ged125TrunkStatus ts = trunks[i];
            // The number and status are written here directly, so this must stay in step with what
            // Ged125TrunkStatus(in) reads.
            out.writeUSHORT(ts.number);
            out.writeUSHORT(ts.status);
        }
    } //writeMSG

    /**
     * Returns an iterator of trunks.
     */
    public Iterator trunks() {
        return new ArrayIterator(trunks);
    } //trunks

    /**
     * Returns parameters of this message.
     */
    public String paramString() {
        // Each trunk is appended after the count, for example
        // "trunkCount=2,trunk=[...],trunk=[...]".
        StringBuffer buf = new StringBuffer();
        int trunksCount = 0;
        if ( trunks != null ) {
            trunksCount = trunks.length;
            for ( int i = 0; i < trunks.length; ++i ) {
                buf.append(",")
                    .append("trunk=[")
                    .append(trunks[i])
                    .append("]");
            }
        }
        return
            super.paramString() + ","+
            "trunkGroupId=" + trunkGroupId + ","+
            "trunkCount=" + trunksCount + buf.toString();
    } //paramString

} //class Ged125InitServiceCtrlTrkgrp
