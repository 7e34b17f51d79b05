/*
 * Serves as the Ged125PerfMsgCounter for GED-125 traffic, with separate callbacks for a decoded
 * message received or sent, a raw byte count received or sent, and an invalid message. Integer
 * identifiers name its perf object, its counters and its rate data.
 */
package com.cisco.ged125.impl;

import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125MessageHeader;
import com.cisco.ged125.io.Ged125PerfMsgCounter;

public class PerfMessageCounter implements Ged125PerfMsgCounter {

    // Perf Object
    private static final int PRFOBJ_APPS_ICM_MSG = 700;

    // Counters
    private static final int ICM_MSG_RECEIVED = 701;
    private static final int ICM_MSG_SENT = 702;
    private static final int ICM_BYTES_RECEIVED = 703;
    private static final int ICM_BYTES_SENT = 704;
    private static final int ICM_MSG_INVALID = 705;

    // Rate Data
    private static final int ICM_MSG_RECEIVED_RATE = 770;
    private static final int ICM_MSG_SENT_RATE = 771;
    private static final int ICM_BYTES_RECEIVED_RATE = 772;
    private static final int ICM_BYTES_SENT_RATE = 773;

    private long bytesR = 0;
    private long bytesS = 0;

    PerfMessageCounter() {
    }

    public void received(Ged125Message msg) {
    }

    public void bytesReceived(int length) {
    }

    public void sent(Ged125Message msg) {
    }

    public void bytesSent(int length) {
    }

    /**
     * Gets both the parsed header and the raw buffer of the invalid message.
     */
    public void invalid(Ged125MessageHeader mhdr, byte[] buffer) {
    }
}
