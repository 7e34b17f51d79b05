package com.cisco.ged125.impl;

import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125MessageConstants;

/**
 * Counts dialogues for GED-125 connections, as well as states or
 * events within those dialogues.  The following counters and
 * ratios are maintained:<br>
 * <br>
 * Calls<br>
 * -----<br>
 * The number of Call messages received.<br>
 * <br>
 * Instructions<br>
 * ------------<br>
 * The number of Instruction messages received.<br>
 * <br>
 * Scripts<br>
 * -------<br>
 * The number of scripts that have been run on this ICR.  Note
 * that a single script may generate one or more messages.<br>
 * <br>
 * Cancels<br>
 * -------<br>
 * The number of CallCancelled messages received.<br>
 * <br>
 * Releases<br>
 * --------<br>
 * The number of ReleaseReqs received.<br>
 * <br>
 * ICM Failures<br>
 * ------------<br>
 * The number of ICMFailures received.<br>
 * <br>
 * Dlgs Lost<br>
 * ---------<br>
 * The number of times a dialogue was lost before it discontinued
 * normally.<br>
 * <br>
 * Idle Time(ms)<br>
 * -------------<br>
 * The amount of time this dialogue spent not working on a script.<br>
 * <br>
 * Script Duration(ms)<br>
 * -------------------<br>
 * The amount of time this dialogue spend working on scripts.<br>
 * <br>
 * Connect Failure<br>
 * ---------------<br>
 * The number of IPCC messages which failed because no dialogue
 * was connected to the router.  Together with Session Rejects it
 * allows an examination of how routers are controlling traffic
 * based on available VRUs.<br>
 * <br>
 * Event Errors<br>
 * ------------<br>
 * The number of IPCC messages which failed for some reason other
 * than not being connected.  Could indicate invalid trunk
 * information, duplicate call IDs, incorrectly encoded call
 * event data, etc.<br>
 * <br>
 * Script Errors<br>
 * -------------<br>
 * The number of script errors.  Script errors do not end a
 * dialogue.  The script event counter can give an indication of
 * the cumulative effects the would occur if multiple calls suffer
 * from this particular script failure before it is fixed.<br>
 * <br>
 * Cancel Failed<br>
 * -------------<br>
 * The number of CallCancelled messages which received a failure
 * response.<br>
 * <br>
 * Times Cancelled<br>
 * ---------------<br>
 * The number of times IPCC canceled this dialogue.<br>
 * <br>
 * Release Failed<br>
 * --------------<br>
 * The number of ReleaseReqs which failed for some reason other
 * than not being connected.  Could indicate invalid trunk
 * information.<br>
 * <br>
 * VRU Failure<br>
 * -----------<br>
 * The number of ICMFailures received together with a specific
 * ICM vendor reason code.  Information about the actual reason
 * is located in the dialogue event tracing.<br>
 * <br>
 * Timeouts<br>
 * --------<br>
 * The number of times a dialogue timed-out.<br>
 * <br>
 * Script Per Dialogue<br>
 * -------------------<br>
 * The ratio of scripts to dialogues for this ICR.<br>
 * <br>
 * Avg. Time Per Script(ms)<br>
 * ------------------------<br>
 * The ratio of script duration to scripts run.  This is only valid
 * for scripts that generate only one message.<br>
 * <br>
 * Avg. Idle Time(ms)<br>
 * ------------------<br>
 * The ratio of idle time to dialogues for this ICR.<br>
 * <br>
 * Max Idle Time(ms)<br>
 * -----------------<br>
 * The maximum amount of idle time of any dialogue on this ICR.<br>
 * <br>
 */

public class PerfDialogueCounter implements Ged125MessageConstants {

    // Perf Object
    private static final int PRFOBJ_APPS_ICM_DLG = 800;

    // Tabular Data
    private static final int ICM_DLG_CALL = 801; 
    /**
     * Tabular IDs run from 801 to 840 under object 800, and rate or ratio IDs from 850 to 860.
     * Every ID must stay unique within this object, and 808 is not used.
     */
    private static final int ICM_DLG_INSTRUCTIONS = 802;
    private static final int ICM_DLG_SCRIPT = 803;
    private static final int ICM_DLG_CANCEL = 804;
    private static final int ICM_DLG_RELEASE = 805;
    private static final int ICM_DLG_ICM_FAILURE = 806;
    private static final int ICM_DLG_LOST = 807;
    private static final int ICM_DLG_CONNECT_BASE = 809;

    private static final int ICM_DLG_TIMEOUT = 820;
    private static final int ICM_DLG_SCRIPT_FAILURE = 821;
    private static final int ICM_DLG_SCRIPT_OK = 822;
    private static final int ICM_DLG_SCRIPT_ERROR = 823;
    private static final int ICM_DLG_CANCEL_FAILURE = 824;
    private static final int ICM_DLG_CANCELLED= 825;
    private static final int ICM_DLG_CONNECT_FAILURE = 826;
    private static final int ICM_DLG_RELEASE_FAILURE = 827;
    private static final int ICM_DLG_VRU_FAILURE = 828;
    private static final int ICM_DLG_EVENT_BASE = 829;

    private static final int ICM_DLG_IDLE_TIME = 840; 

    // Rate/Ratio Data
    private static final int ICM_DLG_AVG_IDLE_TIME = 850;
    /**
     * Going by the class description, 850 maps to Avg. Idle Time, 851 to Avg. Time Per Script, 852
     * to Script Per Dialogue and 860 to Max Idle Time.
     */
    private static final int ICM_DLG_AVG_SCRIPT_DURATION = 851;
    private static final int ICM_DLG_AVG_SCRIPT_PER_DLG = 852;
    private static final int ICM_DLG_MAX_IDLE_TIME = 860;

    PerfDialogueCounter() {
    }

    /**
     * Dialogue is an inner class, so it can only be built from a PerfDialogueCounter and keeps a
     * reference to it; this is the way in.
     */
    Dialogue createDialogue() { return new Dialogue(); }

    void received(Ged125Message msg) {
    }

    void failure(Ged125Message req, Ged125Message msg) {
    }

    /**
     * Per-dialogue state behind the Idle Time, Script Duration, Dlgs Lost and Scripts figures.
     * lostDlg and doneDlg are separate flags, one for each way a dialogue can end.
     */
    class Dialogue {

        /**
         * Start times for the millisecond counters; both begin at 0 in a new Dialogue.
         */
        private long idleStart = 0;
        private long scriptStart = 0;
        /**
         * A counter of scripts, not messages; one script may produce several messages.
         */
        private int scriptCount = 0;
        private boolean failed = false;
        private boolean lostDlg = false;
        private boolean doneDlg = false;

        private void setIdleTime() {
        }

        private void setScriptDuration() {
        }

        void received(Ged125Message msg) {
        }

        void sent(Ged125Message msg) {
        }

        void failure(Ged125Message req, Ged125Message msg) {
        }

        void lost() {
        }

        void done() {
        }
    }
}
