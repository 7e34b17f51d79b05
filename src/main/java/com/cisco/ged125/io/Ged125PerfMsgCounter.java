/*
 * Counting callbacks split by direction: messages and bytes received or sent, plus invalid input
 * reported with its header and raw bytes.
 */
package com.cisco.ged125.io;

/**
 * Receives the message and byte counts of a GED-125 input or output stream.
 */
public interface Ged125PerfMsgCounter {
    void received(Ged125Message msg);

    void bytesReceived(int length);

    void sent(Ged125Message msg);

    void bytesSent(int length);

    void invalid(Ged125MessageHeader mhdr, byte[] buffer);
}
