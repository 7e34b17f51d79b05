/* Stand-in for the host engine's class com.cisco.script.Script, written from the project's calls. */
package com.cisco.script;

import com.cisco.app.Application;
import com.cisco.expression.WFExpressionVariable;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFNameValueTuple;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A workflow script named by the configuration. The engine's script language is not rebuilt: a
 * loaded workflow has no steps, only its name and the ECC names it declares.
 */
public abstract class Script {
    /** The key under which a workflow's private context definition holds its ECC names. */
    private static final String ECC_NAMES = "C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables";

    private static final List<ScriptAdapter> LISTENERS = new CopyOnWriteArrayList<>();

    private final String name;
    private final List<String> eccNames;

    protected Script(String name, List<String> eccNames) {
        this.name = name;
        this.eccNames = eccNames == null ? Collections.<String>emptyList() : eccNames;
    }

    public static void addAllScriptListener(ScriptAdapter listener) {
        LISTENERS.add(listener);
    }

    /** Launcher's hook: the script of this name changed (refreshScript). */
    public static void refresh(String name) {
        ScriptEvent event = new ScriptEvent(name);
        for (ScriptAdapter l : LISTENERS) {
            l.refreshScript(event);
        }
    }

    /** Launcher's hook: every script changed (refreshAllScript). */
    public static void refreshAll() {
        ScriptEvent event = new ScriptEvent(null);
        for (ScriptAdapter l : LISTENERS) {
            l.refreshAllScript(event);
        }
    }

    protected String getScriptName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public WFWorkflow load() throws WFException {
        if (name == null || name.isEmpty()) {
            throw new WFException("no script name");
        }
        Hashtable<String, Boolean> ecc = new Hashtable<>();
        for (String n : eccNames) {
            ecc.put(n, Boolean.TRUE);
        }
        return new WFWorkflow(name, new WFContextDefinition(Collections.singletonMap(ECC_NAMES, ecc)));
    }

    public static WFExpressionVariable[] preprocess(WFNameValueTuple[] tuples, WFWorkflow workflow) throws WFException {
        if (tuples == null) {
            return null;
        }
        WFExpressionVariable[] vars = new WFExpressionVariable[tuples.length];
        for (int i = 0; i < tuples.length; i++) {
            vars[i] = new WFExpressionVariable(tuples[i].getName(), tuples[i].getValue());
        }
        return vars;
    }

    public static WFExpressionVariable[] preprocess(WFNameValueTuple[] tuples, WFWorkflow workflow, Application application) throws WFException {
        return preprocess(tuples, workflow);
    }

    public static WFWorkflowTask createTask(WFWorkflow workflow) throws WFException {
        return new WFWorkflowTask(workflow);
    }

    /** Binds the start-up variables; the stand-in's workflows run no steps that would read them. */
    public static void init(WFExpressionVariable[] vars, WFWorkflowTask task) throws WFException {
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
