/* Stand-in for the host engine's class com.cisco.wfapi.WFWorkflowTask, written from the project's calls. */
package com.cisco.wfapi;

import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTask;
import com.cisco.app.InterruptibleAction;
import com.cisco.config.HostConfiguration;

/**
 * A task running a workflow: the stand-in's workflows have no steps, so it ends at once, unless the
 * host configuration holds "workflow.NAME.wait" (milliseconds) for the workflow's name: it then
 * waits that long on the task's thread, as a step that takes time would, and an interruption
 * posted to the task meanwhile ends the wait and is thrown.
 */
public class WFWorkflowTask implements WFTask {
    private final WFWorkflow workflow;

    public WFWorkflowTask(WFWorkflow workflow) {
        this.workflow = workflow;
    }

    public void execute() throws WFRuntimeException {
        long wait = HostConfiguration.getInt("workflow." + workflow.getName() + ".wait", 0);
        ApplicationTask task = ApplicationTask.current();
        if (wait > 0 && task != null) {
            try {
                task.doInterruptible(new Wait(wait));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits until its end or until it is interrupted; the interruption is then thrown. */
    private static class Wait implements InterruptibleAction {
        private final long end;
        private ApplicationInterruption interruption;

        Wait(long millis) {
            end = System.currentTimeMillis() + millis;
        }

        public synchronized void interrupt(ApplicationInterruption interruption) {
            this.interruption = interruption;
            notifyAll();
        }

        public synchronized Object run() {
            for (long left; interruption == null && (left = end - System.currentTimeMillis()) > 0; ) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (interruption != null) {
                throw interruption;
            }
            return null;
        }
    }

    public String toString() {
        return "WFWorkflowTask[" + workflow + "]";
    }
}
