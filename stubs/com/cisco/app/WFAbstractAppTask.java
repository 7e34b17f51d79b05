/* Stand-in for the host engine's class com.cisco.app.WFAbstractAppTask, written from the project's calls. */
package com.cisco.app;

import com.cisco.wfapi.WFRuntimeException;
import com.cisco.wfapi.WFTask;

public abstract class WFAbstractAppTask implements WFTask {
    /** The application task running this one; set when the application creates it. */
    ApplicationTask task;

    public abstract void execute() throws WFRuntimeException;

    /** The application task that runs this task, or, when run by subinvoke, the caller's. */
    public ApplicationTask getTask() {
        return task != null ? task : ApplicationTask.current();
    }

    public long getID() {
        ApplicationTask t = getTask();
        return t == null ? 0 : t.getId();
    }
}
