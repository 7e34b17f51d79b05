/* Stand-in for the host engine's class com.cisco.app.InterruptibleAction, written from the project's calls. */
package com.cisco.app;

public interface InterruptibleAction {
    void interrupt(ApplicationInterruption interruption);

    Object run() throws ApplicationException;
}
