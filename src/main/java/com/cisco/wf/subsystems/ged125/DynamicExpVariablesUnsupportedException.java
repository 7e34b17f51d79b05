/*
 * Checked workflow exception, thrown by GED125Script when a script step names an expanded call
 * variable through an expression instead of a fixed name.
 */
package com.cisco.wf.subsystems.ged125;

import com.cisco.wfapi.WFException;

public class DynamicExpVariablesUnsupportedException extends WFException {

    public DynamicExpVariablesUnsupportedException() {
    }

    public DynamicExpVariablesUnsupportedException(String s) {
        super(s);
    }

    public DynamicExpVariablesUnsupportedException(String s, Throwable ex) {
        super(s, ex);
    }

}
