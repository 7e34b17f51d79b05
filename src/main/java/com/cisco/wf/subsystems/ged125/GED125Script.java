/*
 * Holds one configured script. setConfiguration loads the workflow named by the configuration,
 * preprocesses the configured variables against it, and rejects workflows whose ECC steps name
 * variables by expression. createTask then builds a task from the current workflow and applies
 * those variables, so a workflow must be set first, through setConfiguration or setWorkflow. The
 * accessors read fields without locking and copy them into locals, so each call works on a single
 * reference.
 */
package com.cisco.wf.subsystems.ged125;

import com.cisco.call.ECCStep;
import com.cisco.crs.icm.VRUScriptConfig;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.Selection;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.expression.WFExpressionVariable;
import com.cisco.script.Script;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFNameValueTuple;
import com.cisco.wfapi.WFTask;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.WFStep;

import java.util.Iterator;

public class GED125Script implements Constants {
    private VRUScriptConfig cfg;
    private WFWorkflow workflow;
    private WFExpressionVariable[] vars;

    private final String getWorkflowName() {
        WFWorkflow wf = this.workflow;

        return (wf == null) ? null : wf.getName();
    }

    GED125Script() {
        this.cfg = null;
        this.workflow = null;
        this.vars = null;
    }

    /**
     * A null workflow passes. For each ECC step, every expression result must be a Selection or a
     * String; the first other result aborts the check, with its value in the message.
     */
    static void checkDynamicExpVariables(WFWorkflow workflow) throws DynamicExpVariablesUnsupportedException {
        if (workflow == null) {
            return;
        }

        Iterator iterator = workflow.steps();
        WFExpressionContext context = null;

        while (iterator.hasNext()) {
            WFStep step = (WFStep)iterator.next();

            if (!(step instanceof ECCStep)) {
                continue;
            }

            TextExpression[] exprs = ((ECCStep)step).getECCExpr();

            if (context == null) {
                context = new WFExpressionContext(workflow.getContextDefinition());
            }

            for (int ii = 0; ii < exprs.length; ++ii) {
                Object obj = exprs[ii].getResult();

                if ((obj instanceof Selection) || (obj instanceof String)) {
                    continue;
                }

                throw new DynamicExpVariablesUnsupportedException("Script contains step that specifies expanded call variable name using expression: " + obj);
            }
        }
    }

    synchronized void setConfiguration(VRUScriptConfig cfg) throws WFException {
        if (cfg == null) {
            throw new IllegalArgumentException("invalid null configuration");
        }

        this.cfg = cfg;
        // The fields are replaced one by one, so if load, preprocess or the check throws, the
        // fields assigned before that step keep their new values.
        this.workflow = this.cfg.getScript().load();

        WFNameValueTuple[] tuples = this.cfg.getScriptConfigVars();

        // With no configured variables, vars stays null and createTask skips initialization.
        this.vars = (tuples == null) ? null : Script.preprocess(tuples, this.workflow);

        checkDynamicExpVariables(this.workflow);
    }

    void dispose() {
    }

    public final String getId() {
        // Copying to a local means a concurrent setConfiguration cannot change the reference
        // between the null check and the call.
        VRUScriptConfig c = this.cfg;

        return (c == null) ? null : c.getName();
    }

    public final Script getScript() throws ExpressionException {
        VRUScriptConfig c = this.cfg;

        return (c == null) ? null : c.getScript();
    }

    public final boolean isEnabled() {
        return true;
    }

    public final WFWorkflow getWorkflow() {
        return this.workflow;
    }

    public void setWorkflow(WFWorkflow wf) {
        this.workflow = wf;
    }

    /**
     * Uses whatever workflow is current, including one set through setWorkflow, but always the
     * variables from the last configuration.
     */
    WFTask createTask() throws WFException {
        WFWorkflowTask task = Script.createTask(this.workflow);

        if (this.vars != null) {
            Script.init(this.vars, task);
        }

        return task;
    }

    public String toString() {
        return "GEDScript[id = " + getId() + ", wf = " + getWorkflowName() + "]";
    }
}
