/*
 * Base for applications that run a workflow for a contact. Subclasses supply a default workflow
 * and variables. createDefaultTask turns them into a task, or, when there is no default workflow,
 * into a fallback task that accepts the call and plays treatment. invokeWorkflow and
 * invokeDefaultTask hand off to the inherited subinvoke and invokeDefault. The shared log is
 * created by the first instance that finds it unset.
 */
package com.cisco.wf.subsystems.ged125;

import com.cisco.app.Application;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTrigger;
import com.cisco.app.WFAbstractAppTask;
import com.cisco.call.CallContact;
import com.cisco.call.CallControlChannel;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.WFExpressionVariable;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.script.Script;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFRuntimeException;
import com.cisco.wfapi.WFTask;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;

public abstract class ICMApplication extends Application implements Constants, Mnemonics, LogLevels {
    public static final int MIN_ID = 0;
    /**
     * Together with MIN_ID this bounds ids to 0..65535, the range of an unsigned 16-bit value.
     */
    public static final int MAX_ID = 65535;
    /**
     * Static, so all instances share it; it is assigned by the first constructor call that finds
     * it null.
     */
    protected static Log log = null;

    protected ICMApplication() {
        if (log == null) {
            log = Log.getLog(TRACE_SUB_FACILITY_NAME);
        }
    }

    protected WFTask createDefaultTask(final ApplicationTrigger trigger) throws WFException {
        WFWorkflow wf = getDefaultScript();
        WFExpressionVariable[] vars = getDefaultVars();

        if (wf != null) {
            WFWorkflowTask task = Script.createTask(wf);

            if (vars != null) {
                Script.init(vars, task);
            }

            return task;
        }

        // Without a default script, accept the call and play treatment
        return new WFAbstractAppTask() {
            public void execute() throws WFRuntimeException {
                // The fallback works only with a contact trigger. Any other trigger is logged with
                // the application name, its class and the expected class, then fails the task.
                if (!(trigger instanceof ContactApplicationTrigger)) {
                    Exception e = new IllegalArgumentException("invalid trigger: " + trigger);
                    ICMApplication.log.log(INVALID_TRIGGER_TYPE, new Object[] {ICMApplication.this.getName(), trigger.getClass(), ContactApplicationTrigger.class, e});
                    throw new WFRuntimeException("must be triggered by a contact", e);
                }

                Contact contact = ((ContactApplicationTrigger)trigger).getContact();
                CallControlChannel control = (CallControlChannel)contact.getChannel(CallControlChannel.class);

                // A missing control channel is an error only while the contact is still active;
                // for a contact that has ended, the task just returns.
                if (control == null) {
                    if (contact.isActive()) {
                        Exception e = new NullPointerException("invalid null contact control channel");
                        ICMApplication.log.log(CHANNEL_MISSING, new Object[] {CallControlChannel.class, Integer.valueOf(contact.getId()), contact.getImplId(), contact.getContactClass(), contact.getType(), e});
                        throw new WFRuntimeException("call has no control channel", e);
                    }

                    return;
                }

                try {
                    // The call is accepted before the announcement. If either step fails while the
                    // contact is active, disconnect(3) is tried, and if that also fails, a plain
                    // disconnect follows.
                    control.accept();
                    control.announcement(CallContact.TREATMENT);
                } catch (ApplicationException e) {
                    if (contact.isActive()) {
                        try {
                            control.disconnect(3);
                        } catch (ApplicationException ee) {
                            if (contact.isActive()) {
                                control.disconnect();
                            }
                        }
                    }
                }
            }
        };
    }

    public abstract WFWorkflow getDefaultScript() throws WFException;

    public abstract WFExpressionVariable[] getDefaultVars();

    public void invokeWorkflow(WFTask task) throws WFException, InterruptedException {
        subinvoke(task);
    }

    public void invokeDefaultTask() throws WFException, InterruptedException {
        invokeDefault();
    }

    protected long getContactTimeout() {
        return 0L;
    }
}
