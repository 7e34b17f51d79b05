/*
 * Unchecked workflow exception that can carry an integer cause code, which getGEDCause returns.
 */
package com.cisco.wf.subsystems.ged125;

import com.cisco.wfapi.WFRuntimeException;

public class GED125RuntimeException extends WFRuntimeException {
    /**
     * The value -1 stays whenever a constructor without a code is used, so callers see -1 when no
     * cause code was given.
     */
    private int cause = -1;

    public GED125RuntimeException() {
    }

    public GED125RuntimeException(int cause) {
        this.cause = cause;
    }

    public GED125RuntimeException(String s) {
        super(s);
    }

    public GED125RuntimeException(String s, Throwable ex) {
        super(s, ex);
    }

    public GED125RuntimeException(String s, Throwable ex, int cause) {
        super(s, ex);
        this.cause = cause;
    }

    public int getGEDCause() {
        return this.cause;
    }
}
