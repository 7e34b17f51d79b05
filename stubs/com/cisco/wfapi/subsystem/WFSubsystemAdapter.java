/* Stand-in for the host engine's class com.cisco.wfapi.subsystem.WFSubsystemAdapter, written from the project's calls. */
package com.cisco.wfapi.subsystem;

public class WFSubsystemAdapter {
    /** The state of a subsystem when the listener was added. */
    public void ssStateSnapshot(WFSubsystemStateEvent event) {
    }

    public void ssStateChanged(WFSubsystemStateEvent event) {
    }
}
