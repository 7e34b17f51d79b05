/*
 * Carries a service features bitmask in reply to an init request. Every constructor that takes a
 * value masks it with ALL_FEATURES[MAX_VERSION]. writeMSG masks it again with the entry for the
 * stream's version, so bits that version does not define are dropped on the wire but kept in the
 * object.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

public class Ged125InitServiceCtrlData extends Ged125ServiceControlInitMessage {
    public final int serviceFeatures;

    Ged125InitServiceCtrlData() {
        this.serviceFeatures = 0;
    }

    Ged125InitServiceCtrlData(
        final Ged125MessageHeader mhdr,
        final Ged125ServiceControlMessageHeader schdr,
        final Ged125InputStream in
    ) throws IOException {
        super(mhdr, schdr, in);

        this.serviceFeatures = in.readUINT() & ALL_FEATURES[MAX_VERSION];
    }

    public Ged125InitServiceCtrlData(final Ged125InitServiceCtrlReq msg, final int serviceFeatures) {
        super(new Ged125ServiceControlMessageHeader(INIT_SERVICE_CTRL_DATA, msg), msg);

        this.serviceFeatures = serviceFeatures & ALL_FEATURES[MAX_VERSION];
    }

    public Ged125InitServiceCtrlData(final Hashtable paramTable) {
        super(new Ged125ServiceControlMessageHeader(INIT_SERVICE_CTRL_DATA),Long.parseLong((String)paramTable.get("invokeid")));
        // Parsed as hex without a 0x prefix; values above 7fffffff throw NumberFormatException.
        final int serviceFeatures = Integer.parseInt((String)paramTable.get("servicefeatures"),16);
        this.serviceFeatures = serviceFeatures & ALL_FEATURES[MAX_VERSION];
    }

    @Override
    protected void writeMSG(final Ged125OutputStream out) throws IOException {
        super.writeMSG(out);
        // The mask is chosen per write, so the same object can be sent on streams of different
        // versions.
        out.writeUINT(this.serviceFeatures & ALL_FEATURES[out.getVersion()]);
    }

    @Override
    public String paramString() {
        final StringBuffer buf = new StringBuffer();
        buf.append(super.paramString());

        // Pads to eight hex digits: 0x1f becomes "000000001f", whose last eight characters are
        // "0000001f".
        final String hex = "00000000" + Integer.toHexString(this.serviceFeatures);
        buf.append(",serviceFeatures=0x").append(hex.substring(hex.length() - 8));

        return buf.toString();
    }
}
