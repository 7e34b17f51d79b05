/*
 * An ApplicationInterruption with a given message, or with one built from the id, so an id of 5
 * gives "ICM request 5 cancelled".
 */
package com.cisco.wf.subsystems.ged125;

import com.cisco.app.ApplicationInterruption;

/**
 * Interrupts the task running an ICM request: a CANCEL of the request with this invoke id, or the
 * abort of the call. clear() withdraws it once the request is over.
 */
public class ICMCancelInterruption extends ApplicationInterruption {
    public ICMCancelInterruption(String message) {
        super(message);
    }

    public ICMCancelInterruption(Long id) {
        super("ICM request " + id + " cancelled");
    }
}
