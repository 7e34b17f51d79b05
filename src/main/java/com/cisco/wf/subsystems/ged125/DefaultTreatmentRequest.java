/*
 * Being an ApplicationInterruption, throwing it interrupts the running application like any other
 * interruption; it adds no state beyond the message and the cause.
 */
package com.cisco.wf.subsystems.ged125;

import com.cisco.app.ApplicationInterruption;

/**
 * A CONNECT with the DEFAULT label: the contact is aborted with this cause while the default
 * treatment runs, and the ICM call is then cleared with cause 3.
 */
public class DefaultTreatmentRequest extends ApplicationInterruption {
    public DefaultTreatmentRequest(String message) {
        super(message);
    }

    public DefaultTreatmentRequest(String message, Throwable cause) {
        super(message, cause);
    }
}
