/*
 * Lets the workflow record a result and an optional new transaction flag first, then finish with
 * the no-argument completed instead of passing them at completion.
 */
package com.cisco.wf.subsystems.ged125;

import com.cisco.ged125.ScriptRequest;

/**
 * A ScriptRequest bound to its GED125Script, with the result the workflow sets.
 */
public interface CiscoScriptRequest extends ScriptRequest {
    public GED125Script getScript();

    public void setResult(boolean result);

    public boolean getResult();

    public void setNewTransaction(boolean newTransaction);

    /** Returns null until setNewTransaction is called. */
    public Boolean getNewTransaction();

    /** Completes the request with the result (and new transaction flag) set. */
    public void completed();
}
