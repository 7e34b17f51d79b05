/* Stand-in for the host engine's class com.cisco.wfapi.subsystem.WFGenericSubsystem, written from the project's calls. */
package com.cisco.wfapi.subsystem;

/** A subsystem with a state that its container reports to the container's listeners. */
public abstract class WFGenericSubsystem implements WFSubsystem {
    /** The container holding this subsystem; set by the container before init(). */
    protected WFSubsystemContainer container;
    private volatile int state;

    public WFGenericSubsystem() throws WFSubsystemException {
    }

    public abstract String getInfo();

    public void init() throws WFSubsystemException {
        setState(1);
    }

    public void destroy() {
        setState(5);
    }

    public int getState() {
        return state;
    }

    protected void setState(int state) {
        int old = this.state;
        this.state = state;
        if (old != state && container != null) {
            container.stateChanged(this, state);
        }
    }
}
