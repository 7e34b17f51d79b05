/* Stand-in for the host engine's class com.cisco.wfapi.WFWorkflowTask, written from the project's calls. */
package com.cisco.wfapi;

/** A task running a workflow: the stand-in's workflows have no steps, so it ends at once. */
public class WFWorkflowTask implements WFTask {
    private final WFWorkflow workflow;

    public WFWorkflowTask(WFWorkflow workflow) {
        this.workflow = workflow;
    }

    public void execute() throws WFRuntimeException {
    }

    public String toString() {
        return "WFWorkflowTask[" + workflow + "]";
    }
}
