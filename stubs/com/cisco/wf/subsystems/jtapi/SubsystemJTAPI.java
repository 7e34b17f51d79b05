/* Stand-in for the host engine's class com.cisco.wf.subsystems.jtapi.SubsystemJTAPI, written from the project's calls. */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.wfapi.subsystem.WFGenericSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemException;

/** The telephony subsystem: in service (2) unless the launcher changes its state. */
public class SubsystemJTAPI extends WFGenericSubsystem {
    private static final SubsystemJTAPI INSTANCE;

    static {
        try {
            INSTANCE = new SubsystemJTAPI();
        } catch (WFSubsystemException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private SubsystemJTAPI() throws WFSubsystemException {
        setState(2);
    }

    public static SubsystemJTAPI instance() {
        return INSTANCE;
    }

    public String getInfo() {
        return "JTAPI Subsystem";
    }

    /** Launcher's hook: changes the state (e.g. 3 out of service, 6 partial, 2 in service). */
    public void setState(int state) {
        super.setState(state);
    }
}
