/* Stand-in for the host engine's class com.cisco.wfapi.subsystem.WFSubsystemException, written from the project's calls. */
package com.cisco.wfapi.subsystem;

import com.cisco.wfapi.WFException;

public class WFSubsystemException extends WFException {
    public WFSubsystemException(String message) {
        super(message);
    }

    public WFSubsystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
