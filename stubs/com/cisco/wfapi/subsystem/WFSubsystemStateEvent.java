/* Stand-in for the host engine's class com.cisco.wfapi.subsystem.WFSubsystemStateEvent, written from the project's calls. */
package com.cisco.wfapi.subsystem;

public class WFSubsystemStateEvent {
    private final WFSubsystem subsystem;
    private final int state;

    WFSubsystemStateEvent(WFSubsystem subsystem, int state) {
        this.subsystem = subsystem;
        this.state = state;
    }

    public WFSubsystem getSubsystem() {
        return subsystem;
    }

    /** The state of the subsystem when the event was made. */
    public int getState() {
        return state;
    }

    public String toString() {
        return "WFSubsystemStateEvent[" + subsystem.getInfo() + "," + WFSubsystem.STATE.toString(state) + "]";
    }
}
