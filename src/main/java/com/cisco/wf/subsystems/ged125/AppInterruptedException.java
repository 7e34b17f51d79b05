/*
 * Wraps an InterruptedException in an application exception with no message, and throwException
 * lets a caller rethrow that original interruption.
 */
package com.cisco.wf.subsystems.ged125;

import com.cisco.app.ApplicationException;
import com.cisco.wfapi.WFNonDisplayableException;

class AppInterruptedException extends ApplicationException implements WFNonDisplayableException {
    public AppInterruptedException(InterruptedException e) {
        super(null, e);
    }

    public void throwException()
        throws InterruptedException {
        throw ((InterruptedException)this.detail);
    }
}
