package com.cisco.ged125.impl;

/**
 * Counts sessions for GED-125 connections.  The following have been
 * counted:<br>
 * <br>
 * Accepted<br>
 * --------<br>
 * The number of times a dialogue passed the connection handshake.<br>
 * <br>
 * Rejected<br>
 * --------<br>
 * The number of times a connection was rejected.  Typically means
 * the dialogue limit was reached.<br>
 * <br>
 * Dlgs Aborted<br>
 * ------------<br>
 * The number of times a connection was aborted because of problems
 * during the handshake.  Typically means an invalid message was
 * received.<br>
 * <br>
 * Dialogue Closed<br>
 * ---------------<br>
 * The number of dialogues closed normally.<br>
 * <br>
 * Active Dlgs<br>
 * -----------<br>
 * The number of active dialogues.<br>
 * <br>
 * Time Out<br>
 * --------<br>
 * The number of times a session happened but has since timed out.<br>
 * <br>
 * Lost<br>
 * ----<br>
 * The number of times a connection was lost after completing the
 * handshake.  Typically means some other unexpected exception
 * occurred.  This does not include exceptions that result in
 * failure of an individual request.<br>
 * <br>
 * Avg. Time Active(ms)<br>
 * --------------------<br>
 * The average time an active dialogue was open.<br>
 * <br>
 */

public class PerfSessionCounter {

    // Perf Object
    private static final int PRFOBJ_APPS_ICM_SESSION = 600;

    // Counters
    private static final int ICM_SESSION_ACCEPTED = 601;
    private static final int ICM_SESSION_REJECTED = 602;
    private static final int ICM_SESSION_ABORTED = 603;
    private static final int ICM_SESSION_CLOSED = 604;
    private static final int ICM_SESSION_TIMEOUT = 605;
    private static final int ICM_SESSION_LOST = 606;
    /**
     * Active Dlgs is a current count rather than a running total, numbered at 640, apart from the
     * 601 to 606 counters.
     */
    private static final int ICM_SESSION_ACTIVE = 640;

    // Rate/Ratio Data
    private static final int ICM_SESSION_AVG_ACTIVE_TIME = 650;

    /**
     * State for one session, used for Active Dlgs and Avg. Time Active(ms). start begins at 0 and
     * isActive at false.
     */
    private boolean isActive = false;
    private long start = 0;

    PerfSessionCounter() {
    }

    /**
     * One hook per session outcome in the class description. These ints are separate from the
     * same-named strings in Mnemonics, which this class does not implement.
     */
    void accepted() {}
    void rejected() {}
    void aborted() {}
    void closed() {}
    void timeout() {}
    void lost() {}

    private void deactivate() {
    }
}
