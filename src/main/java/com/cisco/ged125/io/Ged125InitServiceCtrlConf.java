/*
 * Confirms a service control init request. It adds no fields of its own, so its encoding is that
 * of the parent init message with the INIT_SERVICE_CTRL_CONF type.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

public class Ged125InitServiceCtrlConf extends Ged125ServiceControlInitMessage {
    Ged125InitServiceCtrlConf() {
    }

    Ged125InitServiceCtrlConf(final Ged125MessageHeader mhdr, final Ged125ServiceControlMessageHeader schdr, final Ged125InputStream in)
            throws IOException {
        super(mhdr, schdr, in);
    }

    /**
     * The header is derived from the request, and the request also supplies the invoke data.
     */
    public Ged125InitServiceCtrlConf(final Ged125InitServiceCtrlReq msg) {
        super(new Ged125ServiceControlMessageHeader(INIT_SERVICE_CTRL_CONF, msg), msg);
    }

    /**
     * Only invokeid is read from the table, as a decimal string.
     */
    public Ged125InitServiceCtrlConf(final Hashtable paramTable) {
        super(new Ged125ServiceControlMessageHeader(INIT_SERVICE_CTRL_CONF),Long.parseLong((String)paramTable.get("invokeid")));
    }

    @Override
    protected void writeMSG(final Ged125OutputStream out) throws IOException {
        super.writeMSG(out);
    }
}
