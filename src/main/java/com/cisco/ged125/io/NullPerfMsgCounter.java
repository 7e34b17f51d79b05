/*
 * Implements the performance counter with empty methods, so reports of received, sent, byte and
 * invalid messages are all discarded.
 */
package com.cisco.ged125.io;

class NullPerfMsgCounter implements Ged125PerfMsgCounter {
    public void received(Ged125Message msg) {
    }

    public void bytesReceived(int length) {
    }

    public void sent(Ged125Message msg) {
    }

    public void bytesSent(int length) {
    }

    public void invalid(Ged125MessageHeader mhdr, byte[] buffer) {
    }
}
