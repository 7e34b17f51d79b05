/* Stand-in for the host engine's class com.cisco.wfapi.subsystem.WFSubsystem, written from the project's calls. */
package com.cisco.wfapi.subsystem;

public interface WFSubsystem {
    String getInfo();

    int getState();

    /** The subsystem states. */
    class STATE {
        private static final String[] NAMES = {"UNKNOWN", "INITIALIZING", "IN_SERVICE", "OUT_OF_SERVICE", "SHUTTING_DOWN", "SHUTDOWN", "PARTIAL_SERVICE"};

        public static String toString(int state) {
            return state >= 0 && state < NAMES.length ? NAMES[state] : String.valueOf(state);
        }
    }
}
