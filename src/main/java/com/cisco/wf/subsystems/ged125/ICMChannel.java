/*
 * Connects one contact's call to a GED-125 call object. It registers a call listener on the
 * contact, builds the GED-125 call lazily from call events, and reports later call events to it as
 * media id updates, expanded variables and clearing causes. When an event finds no built call, it
 * leaves one queued clearing action, which runs after the forced rebuild on attribution. Service
 * control calls are wrapped so that script, micro-app and connect requests pass through here,
 * copying ANI and CED onto the contact. A call data callback forwards contact data changes to the
 * call's connector.
 */
package com.cisco.wf.subsystems.ged125;

import com.cisco.app.Application;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallAdapter;
import com.cisco.call.CallContact;
import com.cisco.call.CallControlChannel;
import com.cisco.call.CallDataCallback;
import com.cisco.call.CallDataConstants;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.call.CallEvent;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.DuplicateChannelException;
import com.cisco.channel.DynamicChannel;
import com.cisco.channel.MissingChannelException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.SynchronousContactListener;
import com.cisco.ged125.Call;
import com.cisco.ged125.CallDataConnector;
import com.cisco.ged125.ConnectRequest;
import com.cisco.ged125.ConnectToResourceRequest;
import com.cisco.ged125.ExtendedCall;
import com.cisco.ged125.InvalidScriptException;
import com.cisco.ged125.MicroappException;
import com.cisco.ged125.MicroappRequest;
import com.cisco.ged125.NotCancelledException;
import com.cisco.ged125.ReleaseRequest;
import com.cisco.ged125.ScriptRequest;
import com.cisco.ged125.ServiceControlCall;
import com.cisco.ged125.ServiceControlCallback;
import com.cisco.ged125.ServiceControlException;
import com.cisco.ged125.TemporaryConnectRequest;
import com.cisco.ged125.Trunk;
import com.cisco.ged125.TrunkGroup;
import com.cisco.log.LogLevels;
import com.cisco.util.StringTokenizer;
import com.cisco.wf.subsystems.ged125.cisco.icm.TranslationRouting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the per-contact state that the listener callbacks share: the built call, the queued
 * cleanup and the two init flags. The init flags are read and written only while holding this
 * channel's monitor. Threads waiting for a build in progress wait on that same monitor.
 */
public class ICMChannel extends Channel implements DynamicChannel, Constants, LogLevels, Mnemonics
{
    /**
     * The contact whose events drive this channel. The constructor casts it to CallContact, so
     * other contact types fail there with a ClassCastException.
     */
    private final Contact contact;
    /**
     * Returned when this channel is added to the contact. The script and micro-app wrappers push
     * ANI and CED values onto the contact through it.
     */
    private final CallContact.Controller controller;
    // these are volatile to support better visibility outside of synch blocks
    private volatile Runnable icmCallCleanup = null;
    /**
     * Set by initCall and possibly replaced there by a delegating wrapper for service control
     * calls. It stays null until a build gets as far as creating the call.
     */
    private volatile Call icmCall = null;
    /**
     * True while one thread builds the call outside the lock. Other threads entering initCall wait
     * on the channel monitor until it is cleared.
     */
    private boolean icmCallInitializing = false;
    /**
     * Set after every build attempt, failed or not. A later non-forced initCall then returns the
     * stored call, even if it is null, without retrying.
     */
    private boolean icmCallInitialized = false;
    /**
     * Filled in by callAttributed and used only as a log parameter. Events handled before
     * attribution log it as null.
     */
    private volatile Long taskId = null;
    /**
     * Handed out and replaced through getScript and setScript; nothing in this class reads it
     * otherwise.
     */
    private volatile CiscoScriptRequest script = null;

    /**
     * Receives the contact's call events. Each handler first obtains the call through initCall and
     * then updates or clears it under the call's monitor. The disconnect, abort and transfer
     * handlers queue their clearing when no call is available.
     */
    private class CallListenerAdapter extends CallAdapter implements SynchronousContactListener
    {
        /**
         * Copies optional expanded variables from the contact onto the call, each guarded by its
         * own configuration flag, and does nothing for a null call. The casts to CallContact throw
         * for other contact types. Callers run this inside a try whose finally still clears the
         * call, so a failure here does not stop the call from being reported as ended.
         */
        private void setVars(final Call icmCall)
        {
            if (icmCall != null) {
                synchronized (icmCall) {
                    if (SubsystemGED125.instance().icmCfg.getTaskIDFlag()){
                        ApplicationTask task = contact.getTask();
                        // A contact without a task reports an empty string rather than skipping
                        // the variable.
                        icmCall.setExpVariable(TASK_ID,
                                              task == null ? "" : String.valueOf(task.getId()));
                    }
                    if (SubsystemGED125.instance().icmCfg.getMediaIDFlag()) {
                        icmCall.setExpVariable(MEDIA_ID, SubsystemGED125.string(contact.getImplId()));
                    }
                    if (SubsystemGED125.instance().icmCfg.getLastRedirectFlag()) {
                        icmCall.setExpVariable(LAST_REDIRECTED_ADDR,
                                SubsystemGED125.string(((CallContact)contact).getLastRedirectedNumber()));
                    }
                    if (SubsystemGED125.instance().icmCfg.getArrivalTypeFlag()) {
                        icmCall.setExpVariable(CONNECTION_TYPE,
                                ((CallContact)contact).getArrivalTypeString());
                    }
                    if (SubsystemGED125.instance().icmCfg.getSessHandledFlag()) {
                        icmCall.setExpVariable(SESSION_HANDLED,
                            String.valueOf(contact.getContext().isHandled()));
                    }
                }
            }
        }

        // don't wait for DONE_* event before activating a new contact
        public boolean delayFinalEvent() { return false; }
        /**
         * Refreshes the call's media id and points its data connector at the call data context
         * stored under the new media id, so later data callbacks follow the renamed call.
         */
        public void callImplIdChanged(com.cisco.call.CallEvent event)
        {
            // The level check avoids building the parameter array when XDEBUG logging is off.
            if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG)) {
                SubsystemGED125.log.debug(CALL_EVENT, XDEBUG, new Object[] {contact.getId(),
                    contact.getImplId(), taskId, event});
            }
            Call icmCall = initCall(event, false);
            if (icmCall != null) {
                synchronized (icmCall) {
                    // Done under the call's monitor so the media id and connector context change
                    // together with respect to the other handlers that lock the call.
                    icmCall.setMediaId(contact.getImplId());
                    CallDataContext context =
                        CallDataContextMap.instance().get(contact.getImplId().toString());
                    CallDataConnector cdc =
                        SubsystemGED125.instance().provider.getConnector(icmCall);
                    // The context is rebound only when a connector is found for this call;
                    // otherwise nothing else changes.
                    if (cdc != null) cdc.setCallDataContext(context);
                }
            }
            return;
        }

        public void callAnswered(com.cisco.call.CallEvent event)
        {
            if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG)) {
                SubsystemGED125.log.debug(CALL_EVENT, XDEBUG, new Object[] {contact.getId(),
                    contact.getImplId(), taskId, event});
            }
            Call icmCall = initCall(event, false);
            // Answering only refreshes the media id; no state or variables are reported to the
            // call.
            if (icmCall != null) icmCall.setMediaId(contact.getImplId());
        }

        // normal termination of contact
        public void callDisconnected(com.cisco.call.CallEvent event)
        {
            if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG)) {
                SubsystemGED125.log.debug(CALL_EVENT, XDEBUG, new Object[] {contact.getId(),
                    contact.getImplId(), taskId, event});
            }
            // Once the call exists, clearing happens in a finally, so a failing setVars still
            // reports the end of the call.
            Call icmCall = initCall(event, false);
            if (icmCall != null) {
                synchronized (icmCall) {
                    try {
                        icmCall.setMediaId(contact.getImplId());
                        setVars(icmCall);
                    } finally {
                        // Treatment 0 splits on which side ended the call: a remote end gives
                        // abandoned and a local end gives normal. Any other treatment is reported
                        // as transferred.
                        switch (event.getTreatment()) {
                            case 0:
                                if (event.isRemote()) {
                                    icmCall.cleared(Call.CAUSE_CALL_ABANDONED);
                                } else {
                                    icmCall.cleared(Call.CAUSE_NORMAL);
                                }
                                break;

                            default:
                                icmCall.cleared(Call.CAUSE_CALL_TRANSFERRED);
                        }
                    }
                }
            }
            else {
                // the ICM call is not initialised yet, so the clearing is queued
                // and run once the call has been attributed
                icmCallCleanup = new Runnable(){
                    // Gives the captured event's text, so the pending action can be identified
                    // when printed.
                    @Override
                    public String toString(){
                        return event.toString();
                    }

                    @Override
                    public void run(){
                        // Reads the channel field at run time, because the call is known only
                        // after the forced rebuild in proceedWithInitCall. The body repeats the
                        // immediate path above.
                        Call icmCall = ICMChannel.this.icmCall;
                        synchronized (icmCall) {
                            try {
                                icmCall.setMediaId(contact.getImplId());
                                setVars(icmCall);
                            } finally {
                                switch (event.getTreatment()) {
                                    case 0:
                                        if (event.isRemote())
                                            icmCall.cleared(Call.CAUSE_CALL_ABANDONED);
                                        else icmCall.cleared(Call.CAUSE_NORMAL);
                                        break;

                                    default:
                                        icmCall.cleared(Call.CAUSE_CALL_TRANSFERRED);
                                }
                            }
                        } // end synchronized
                    }
                };
                // Only logs; the queued action stays pending until callAttributed builds the call
                // and runs it.
                if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG)) {
                    SubsystemGED125.log.debug("*** RACE ALERT *** icmCall == null for call: "
                            + contact.getId() + "; event = " + event);
                }
            }
            return;
        }

        public void callRejected(com.cisco.call.CallEvent event)
        {
            // Rejection is reported exactly as an abort, with the same reason-to-cause mapping.
            callAborted(event); return;
        }

        // some error condition has terminated the contact
        public void callAborted(com.cisco.call.CallEvent event)
        {
            if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG)) {
                SubsystemGED125.log.debug(CALL_EVENT, XDEBUG, new Object[] {contact.getId(),
                    contact.getImplId(), taskId, event});
            }
            // Like the disconnect handler, it either clears the existing call now or queues the
            // same clearing for after attribution.
            Call icmCall = initCall(event, false);
            if (icmCall != null) {
                synchronized (icmCall) {
                    try {
                        icmCall.setMediaId(contact.getImplId());
                        setVars(icmCall);
                    } finally {
                        // Reason codes map to clearing causes: 3 and 4 give resources not
                        // available, 5 gives no answer, 8 takes its cause from the event's
                        // exception, and anything else gives unspecified.
                        switch (event.getReason()) {
                            case 3:
                            case 4:
                                icmCall.cleared(Call.CAUSE_RESOURCES_NOT_AVAILABLE);
                                break;

                            case 5:
                                icmCall.cleared(Call.CAUSE_NO_ANSWER);
                                break;

                            case 8:
                                // For reason 8, a GED125RuntimeException supplies its own cause
                                // and a DefaultTreatmentRequest is reported as transferred. Any
                                // other exception, including a null one since instanceof is false
                                // for null, gives unspecified.
                                Throwable e = event.getException();
                                if (e instanceof GED125RuntimeException)
                                    icmCall.cleared(((GED125RuntimeException) e).getGEDCause());
                                else {
                                    if (e instanceof DefaultTreatmentRequest)
                                        icmCall.cleared(Call.CAUSE_CALL_TRANSFERRED);
                                    else icmCall.cleared(Call.CAUSE_UNSPECIFIED);
                                }
                                break;

                            default:
                                icmCall.cleared(Call.CAUSE_UNSPECIFIED);
                        }
                    }
                }
            }
            else {
                // failed event received before the ICM call was initialised;
                // the clearing is queued and run once the call has been attributed
                icmCallCleanup = new Runnable(){
                    @Override
                    public String toString(){
                        return event.toString();
                    }

                    @Override
                    public void run(){
                        // Applies the same reason mapping as the immediate path, but to the call
                        // built later by the forced rebuild.
                        Call icmCall = ICMChannel.this.icmCall;
                        synchronized (icmCall) {
                            try {
                                icmCall.setMediaId(contact.getImplId());
                                setVars(icmCall);
                            } finally {
                                switch (event.getReason()) {
                                    case 3:
                                    case 4:
                                        icmCall.cleared(Call.CAUSE_RESOURCES_NOT_AVAILABLE);
                                        break;

                                    case 5:
                                        icmCall.cleared(Call.CAUSE_NO_ANSWER);
                                        break;

                                    case 8:
                                        Throwable e = event.getException();
                                        if (e instanceof GED125RuntimeException)
                                            icmCall.cleared(((GED125RuntimeException) e).getGEDCause());
                                        else {
                                            if (e instanceof DefaultTreatmentRequest)
                                                icmCall.cleared(Call.CAUSE_CALL_TRANSFERRED);
                                            else icmCall.cleared(Call.CAUSE_UNSPECIFIED);
                                        }
                                        break;

                                    default:
                                        icmCall.cleared(Call.CAUSE_UNSPECIFIED);
                                    }
                            }
                        } // end synchronized
                    }
                };
                // Reason 14 only changes the log text; the clearing is queued either way.
                if (event.getReason() == 14) {
                    if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG)) {
                        SubsystemGED125.log.debug("Call failed on CTI RP: "
                                + contact.getId() + "; event = " + event);
                    }
                }
                else if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG)) {
                    SubsystemGED125.log.debug("*** RACE ALERT *** icmCall == null for call: "
                            + contact.getId() + "; event = " + event);
                }
            }
            return;
        }

        public void callConnected(com.cisco.call.CallEvent event)
        {
            // A connect is reported exactly as a transfer, so it clears the call as transferred.
            callTransferred(event); return;
        }

        public void callHandled(com.cisco.call.CallEvent event)
        {
            if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG)) {
                SubsystemGED125.log.debug(CALL_EVENT, XDEBUG, new Object[] {contact.getId(),
                    contact.getImplId(), taskId, event});
            }
            Call icmCall = initCall(event, false);
            // Handling only refreshes the expanded variables; the call stays open and its media id
            // is untouched.
            if (icmCall != null) setVars(icmCall);
            return;
        }

        public void callTransferred(com.cisco.call.CallEvent event)
        {
            if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG)) {
                SubsystemGED125.log.debug(CALL_EVENT, XDEBUG, new Object[] {contact.getId(),
                    contact.getImplId(), taskId, event});
            }
            // Whatever the event carries, the call is cleared as transferred, and the clearing
            // sits in a finally so a failing setVars still reports it.
            Call icmCall = initCall(event, false);
            if (icmCall != null) {
                synchronized (icmCall) {
                    try {
                        icmCall.setMediaId(contact.getImplId());
                        setVars(icmCall);
                    }
                    finally { icmCall.cleared(Call.CAUSE_CALL_TRANSFERRED); }
                }
            }
            else {
                // the ICM call is not initialised yet, so the clearing is queued
                // and run once the call has been attributed
                icmCallCleanup = new Runnable(){
                    @Override
                    public String toString(){
                        return event.toString();
                    }

                    @Override
                    public void run(){
                        Call icmCall = ICMChannel.this.icmCall;
                        synchronized (icmCall) {
                            try {
                                icmCall.setMediaId(contact.getImplId());
                                setVars(icmCall);
                            }
                            finally { icmCall.cleared(Call.CAUSE_CALL_TRANSFERRED); }
                        } // end synchronized
                    }
                };
                if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG)) {
                    SubsystemGED125.log.debug("*** RACE ALERT *** icmCall == null for call: "
                            + contact.getId() + "; event = " + event);
                }
            }
            return;
        }

        public void callTransferFailed(com.cisco.call.CallEvent event)
        {
            if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG)) {
                SubsystemGED125.log.debug(CALL_EVENT, XDEBUG, new Object[] {contact.getId(),
                    contact.getImplId(), taskId, event});
            }
            Call icmCall = initCall(event, false);
            // A failed transfer leaves the call open and only updates its media id.
            if (icmCall != null) icmCall.setMediaId(contact.getImplId());
            return;
        }

        public void callConnectAnswered(com.cisco.call.CallEvent event)
        {
            // A connect answer is handled exactly as a transfer answer.
            callTransferAnswered(event); return;
        }

        public void callTransferAnswered(com.cisco.call.CallEvent event)
        {
            if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG)) {
                SubsystemGED125.log.debug(CALL_EVENT, XDEBUG, new Object[] {contact.getId(),
                    contact.getImplId(), taskId, event});
            }
            Call icmCall = initCall(event, false);
            if (icmCall != null) {
                synchronized (icmCall) {
                    try {
                        icmCall.setMediaId(contact.getImplId());
                        setVars(icmCall);
                    }
                    finally {
                        // Only service control calls are told they were answered. The wrapper
                        // built in initCall is itself a ServiceControlCall, so wrapped calls pass
                        // this check.
                        if (icmCall instanceof ServiceControlCall)
                            ((ServiceControlCall) icmCall).answered();
                    }
                }
            }
            return;
        }

        /**
         * Builds the call with force set, so a call whose earlier build returned null is tried
         * again. Before that it waits, holding the subsystem's callTransferred monitor, while
         * another leg sharing this media id still looks like it is transferring. It waits at most
         * three times for 300 ms each, about 900 ms at most plus any earlier notifications, and
         * then proceeds regardless.
         */
        public void callAttributed(com.cisco.call.CallEvent event)
        {
            if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG)) {
                SubsystemGED125.log.debug(CALL_EVENT, XDEBUG, new Object[] {contact.getId(),
                    contact.getImplId(), taskId, event});
            }
            // remember the task id for logging
            ApplicationTask task = contact.getTask();
            // Stored before the build so that log lines from initCall already carry the task id.
            taskId = Long.valueOf(task.getId());
            try {

                // Holding this monitor serializes attribution across channels. wait releases it,
                // so a finishing transfer can take it to notify.
                synchronized (SubsystemGED125.instance().callTransferred) {
                    int count = 0;
                    final int maxTries = 3;
                    //while previous call leg transfer is in progress, sleep.
                    while (isAnyCallLegTransferInProgress() && count < maxTries) {
                        count++;
                        if (SubsystemGED125.log.isEnabled(XDEBUG)) {
                            // Logged once per wait round, so at most three such lines appear per
                            // attribution.
                            SubsystemGED125.log.debug(
                                    "Waiting for 300 milliseconds or until notified that transfer is completed for previous call leg.");
                        }
                        // Each wait ends after 300 ms or on notify, and the counter caps the loop
                        // even if a leg still looks busy.
                        SubsystemGED125.instance().callTransferred.wait(300);
                    }
                    proceedWithInitCall(event, task);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        /**
         * Walks the channels recorded for this contact's media id. Returns true as soon as one has
         * a contact whose state text equals CallEvent.idToString(3). The map is locked for the
         * walk, matching the lock other users of getCallLegDetailMap take.
         */
        private boolean isAnyCallLegTransferInProgress() {
            synchronized (SubsystemGED125.instance().getCallLegDetailMap()) {
                for (ICMChannel icmChannel : SubsystemGED125.instance().getCallLegDetailMap().get(contact.getImplId())) {
                    if (icmChannel.getContact().getState().toString().equals(CallEvent.idToString(3)))
                        return true;
                }
            }
            return false;
        }

        /**
         * Builds the call with force set, sets the task id variable, and then runs any clearing
         * queued by an earlier event. The queued action runs in a finally, so it still runs if
         * setting the variable throws. It runs while this call's monitor is held; the action takes
         * that monitor again, which Java allows reentrantly.
         */
        private void proceedWithInitCall(CallEvent event, ApplicationTask task) {
            Call icmCall = initCall(event, true);
            if (icmCall != null) {
                synchronized (icmCall) {
                    try {
                        // Repeats the task id variable here because setVars, run by earlier
                        // events, may have set it before the task was known.
                        if (SubsystemGED125.instance().icmCfg.getTaskIDFlag()) {
                            icmCall.setExpVariable(TASK_ID,
                                                  task == null ? "" : String.valueOf(task.getId()));
                        }
                    }
                    finally {
                        // The field is copied and nulled before the action runs, so this path runs
                        // a queued action only once.
                        Runnable run = icmCallCleanup;
                        if (run != null) {
                            icmCallCleanup = null;
                            run.run();
                        } // end if
                    } // end try . . . finally
                }
            }
        }

        /**
         * Runs one build per attempt. Callers serialize on the channel monitor, the first marks
         * the build in progress, and the others wait and then share its result. After any attempt,
         * later calls return the stored value, and only force with no stored call starts a new
         * attempt. Returns null when the routing channel, group, trunk group, trunk, service or
         * call cannot be obtained, or when the contact is inactive.
         */
        private Call initCall(com.cisco.call.CallEvent event, boolean force)
        {
            synchronized (ICMChannel.this) {
                boolean interrupted = false;
                // Loops because notifyAll wakes every waiter and a wakeup can be spurious. An
                // interrupt is remembered and restored after waiting, so the caller still sees it
                // without abandoning the wait.
                while (icmCallInitializing) {
                    try { ICMChannel.this.wait(); }
                    catch (InterruptedException e) { interrupted = true; }
                }
                if (interrupted) Thread.currentThread().interrupt();
                // Examples: initialized with a call returns that call; initialized without a call
                // returns null when force is false; force true without a call falls through and
                // rebuilds.
                if (icmCallInitialized && (icmCall != null || (icmCall == null && !force))) {
                    return icmCall;
                }
                // Clearing the initialized flag here keeps other threads from returning the old
                // value while this thread builds outside the lock.
                icmCallInitializing = true;
                icmCallInitialized = false;
            }
            try {
                if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG)) {
                    SubsystemGED125.log.debug(LogLevels.XDEBUG, "Initializing ICM Call from event: " + event);
                }
                // we ask the contact for the activated routing point
                Channel channel = null;
                try {
                    // The call control channel is the routing point whose group id and channel id
                    // select the trunk group and trunk.
                    channel = contact.getChannel(CallControlChannel.class);
                    if (channel == null) {
                        SubsystemGED125.log.log(UNABLE_ACCESS_CHANNEL, new Object[] { contact.getId(),
                            contact.getImplId(), taskId });
                        // Each failed lookup sets this channel idle and returns null. The finally
                        // below still marks the attempt as finished.
                        setState(IDLE);
                        return null;
                    }
                }
                catch (ContactInactiveException ex) {
                    // the contact is no longer active, so there is nothing to report
                    if (SubsystemGED125.log.isEnabled(LogLevels.DEBUG))
                        SubsystemGED125.log.debug("contact is inactive so we can't report it ...", ex);
                    // An inactive contact returns null without changing the channel state.
                    return null;
                }

                TrunkGroup g = null;
                Trunk t = null;
                com.cisco.ged125.Service s = null;
                //now we try to find the ged125 subsystem groups for that RP
                com.cisco.channel.Group group = channel.getGroup();
                if (group != null) {
                    // An IllegalArgumentException from the provider is the only failure handled
                    // here; it is logged with the group id and ends the build.
                    try { g = SubsystemGED125.instance().provider.createTrunkGroup(group.getId()); }
                    catch (IllegalArgumentException ex) {
                        SubsystemGED125.log.log(INVALID_TRUNK_GROUP, new Object[] {
                            Integer.valueOf(group.getId()), contact.getId(), contact.getImplId(),
                            taskId, ex
                        });
                        setState(IDLE);
                        return null;
                    }

                    // The trunk is keyed by the routing point channel's id within that trunk
                    // group.
                    try { t = g.createTrunk(channel.getId()); }
                    catch (IllegalArgumentException ex) {
                        SubsystemGED125.log.log(INVALID_TRUNK, new Object[] { Integer.valueOf(channel.getId()),
                            Integer.valueOf(channel.getGroup().getId()), contact.getId(), contact.getImplId(),
                            taskId, ex
                        });
                        setState(IDLE);
                        return null;
                    }
                }
                else {
                    // A routing point without a group cannot be mapped to a trunk group, so no
                    // call is built.
                    setState(IDLE);
                    return null;
                }

                // we ask the contact for the currently active application
                Application app = contact.getApplication();
                try {
                    // Contacts with no application, and applications whose id counts as a dummy
                    // service id, report against the subsystem's shared dummy service.
                    if (app != null && !SubsystemGED125.dummyServiceId(app.getCfg().getId())) {
                        s = SubsystemGED125.instance().provider.createService(app.getCfg().getId());
                    }
                    else {
                        s = SubsystemGED125.instance().dummyService;
                    }
                } catch (Exception ex) {
                    // The log carries a null service id when the contact had no application.
                    SubsystemGED125.log.log(INVALID_SERVICE, new Object[]{
                        app != null ? Integer.valueOf(app.getCfg().getId()) : null, contact.getId(),
                        contact.getImplId(), taskId, ex
                    });
                    setState(IDLE);
                    return null;
                }

                try {
                    // Outbound contacts, contacts without an application, and applications that
                    // are not ICMApplication types get the plain call. Only inbound ICMApplication
                    // contacts pass whether the application also implements TranslationRouting.
                    if (!contact.isInbound() || app == null || !(ICMApplication.class.isAssignableFrom(app.getApplicationClass()))) {
                        icmCall = SubsystemGED125.instance().provider.createCall(contact.getId(), g, s);
                    }
                    else {
                        // inbound ICM applications also pass whether they use translation routing
                        icmCall = SubsystemGED125.instance().provider.createCall(contact.getId(), g, s,
                                (TranslationRouting.class.isAssignableFrom(app.getApplicationClass()) ));
                    }
                    // A null media id is stored under the key "null".
                    CallLegsMap.INSTANCE.putContactId(String.valueOf(ICMChannel.this.contact.getImplId()),
                            ICMChannel.this.contact.getId());
                    // Here, unlike the key above, a null media id throws on toString. The catch
                    // below then logs the failure and returns null.
                    CallDataContext context =
                        CallDataContextMap.instance().get(SubsystemGED125.instance().params, contact.getImplId().toString());
                    // only service control calls start with a fresh call data context
                    if (icmCall instanceof ServiceControlCall) context.initialize();
                    // The connector registered for this call receives contact data changes through
                    // the callback added next.
                    com.cisco.ged125.CallDataConnector cdc =
                            SubsystemGED125.instance().provider.setConnector(context, icmCall);
                    context.addCallback(new ICMCallDataCallback(cdc), true);
                    // The media id is set on the provider's call before any wrapping, so the
                    // wrapper reads it back through delegation.
                    icmCall.setMediaId(contact.getImplId());
                    if (icmCall instanceof ServiceControlCall) {
                        final ServiceControlCall scc = (ServiceControlCall)icmCall;
                        // Replaces the stored call with a wrapper that delegates every method to
                        // the provider's call except setCallback, which interposes the request
                        // handling below. Handlers elsewhere in this class and getICMCall
                        // therefore see the wrapper.
                        icmCall = new ServiceControlCall() {
                            public int getId() { return scc.getId(); }
                            public void setMediaId(Object mediaId) { scc.setMediaId(mediaId); }
                            public Object getMediaId() { return scc.getMediaId(); }
                            public Trunk getTrunk() { return scc.getTrunk(); }
                            public com.cisco.ged125.Service getService() { return scc.getService(); }
                            public void setANI(String ani) { scc.setANI(ani); }
                            public String getANI() { return scc.getANI(); }
                            public void setUserToUserInfo(byte[] info)
                            { scc.setUserToUserInfo(info); }
                            public byte[] getUserToUserInfo() { return scc.getUserToUserInfo(); }
                            public void setDNIS(String dnis) { scc.setDNIS(dnis); }
                            public String getDNIS() { return scc.getDNIS(); }
                            public void setVariable(int index, String value)
                            { scc.setVariable(index, value); }
                            public String getVariable(int index) { return scc.getVariable(index); }
                            public List getAllVariables() { return scc.getAllVariables(); }
                            public void setExpVariable(String name, String value)
                            { scc.setExpVariable(name, value); }
                            public void setExpVariable(String name, int index, String value)
                            { scc.setExpVariable(name, index, value); }
                            public void setExpVariableList(String name, List values)
                            { scc.setExpVariableList(name, values); }
                            public String getExpVariable(String name)
                            { return scc.getExpVariable(name); }
                            public String getExpVariable(String name, int index)
                            { return scc.getExpVariable(name, index); }
                            public List getExpVariableList(String name)
                            { return scc.getExpVariableList(name); }
                            public Map getAllExpVariables() { return scc.getAllExpVariables(); }
                            public boolean isInbound() { return scc.isInbound(); }
                            public boolean isOutbound() { return scc.isOutbound(); }
                            public boolean wasCleared() { return scc.wasCleared(); }
                            public void delivered() { scc.delivered(); }
                            public void originated() { scc.originated(); }
                            public void cleared(int cause) { scc.cleared(cause); }
                            public void diverted(com.cisco.ged125.Service service)
                            { scc.diverted(service); }
                            public void setDialedNumber(String dn)
                            { scc.setDialedNumber(dn); }

                            public java.lang.String getDialedNumber()
                            {
                                return scc.getDialedNumber();
                            }

                            public void setCalledNumber(String cn)
                            { scc.setCalledNumber(cn); }

                            public java.lang.String getCalledNumber()
                            {
                                return scc.getCalledNumber();
                            }

                            public void setCED(String ced)
                            { scc.setCED(ced); }

                            public java.lang.String getCED()
                            {
                                return scc.getCED();
                            }

                            public void setCorrelationId(String corrId)
                            { scc.setCorrelationId(corrId); }

                            public java.lang.String getCorrelationId()
                            {
                                return scc.getCorrelationId();
                            }

                            public boolean isPreRouted()
                            {
                                return scc.isPreRouted();
                            }

                            public void answered() { scc.answered(); }
                            public void abort(ServiceControlException ex) { scc.abort(ex); }
                            public void cleanup() { scc.cleanup(); }

                            // Registers an interposing callback with the real call. Script
                            // requests are checked and wrapped, script cancels are translated back
                            // to the wrapped request, and micro-app requests push the CED
                            // afterwards. The remaining requests go straight to the given
                            // callback.
                            public void setCallback(final ServiceControlCallback cb)
                            {
                                scc.setCallback(new ServiceControlCallback() {
                                    // Maps request id to the wrapper handed to the application
                                    // callback, so a cancel can pass that same object. Entries are
                                    // removed when the wrapped request finishes.
                                    final private Map reqs = Collections.synchronizedMap(new HashMap(8));

                                    // Copies ANI and CED onto the contact before the script runs,
                                    // so the application sees the caller data the router sent.
                                    public void run(final ScriptRequest req)
                                    throws ServiceControlException
                                    {
                                        // copy caller data from the call to the contact
                                        String ani = scc.getANI();
                                        if (ani != null) controller.setANI(ani);
                                        String ced = scc.getCED();
                                        if (ced != null) controller.setCED(ced);
                                        if (icmCall != null) {
                                            icmCall.setMediaId(contact.getImplId());
                                        }
                                        // Only the first token before the configured separator
                                        // names the script, and an empty script id gives an empty
                                        // name. For example, with a separator of "," the id
                                        // "menu,opt" looks up "menu".
                                        StringTokenizer p =
                                            new StringTokenizer(req.getScriptId(), SubsystemGED125.instance().getSeparator());
                                        String sid = (p.hasMoreTokens())? p.nextToken(): "";
                                        GED125Script gs = SubsystemGED125.getGED125Script(sid);
                                        // An unknown script is refused by exception before
                                        // anything is registered, so a later cancel for that id
                                        // raises NotCancelledException.
                                        if (gs == null) {
                                            SubsystemGED125.log.log(UNDEFINED_VRU_SCRIPT, new Object[] {
                                                sid, contact.getId(), contact.getImplId(), taskId
                                            });
                                            throw new InvalidScriptException("unable to find script \"" + sid + "\"");
                                        }
                                        final Long id = req.getId();
                                        // Wraps the request so that each completion reaches the
                                        // real request under the call's monitor and then runs
                                        // done(), even if the real request throws.
                                        final CiscoScriptRequest creq = new CiscoScriptRequest() {
                                            // The result defaults to true. newTrans stays null
                                            // until set, which makes completed() use the
                                            // single-argument form.
                                            private boolean result = true;
                                            private Boolean newTrans = null;
                                            private boolean done = false;

                                            // Unregisters the request, blocks further result
                                            // changes, and passes the CED on to the contact.
                                            private void done()
                                            {
                                                reqs.remove(id);
                                                done = true;
                                                // the script may have changed the CED, so pass it on
                                                String ced = scc.getCED();
                                                if (ced != null) controller.setCED(ced);
                                            }

                                            @Override
                                            public long getId() { return req.getId(); }
                                            @Override
                                            public ServiceControlCall getCall()
                                            { return req.getCall(); }
                                            @Override
                                            public void reject(ServiceControlException ex)
                                            {
                                                // Locking scc keeps reject, the completions and
                                                // setResult from interleaving for the same call.
                                                synchronized (scc) {
                                                    try { req.reject(ex); }
                                                    finally { done(); }
                                                }
                                            }

                                            @Override
                                            public String getScriptId()
                                            { return req.getScriptId(); }
                                            @Override
                                            public String getScriptConfiguration()
                                            { return req.getScriptConfiguration(); }
                                            @Override
                                            public void completed(boolean result)
                                            {
                                                synchronized (scc) {
                                                    try { req.completed(result); }
                                                    finally { done(); }
                                                }
                                            }
                                            @Override
                                            public void completed(boolean result, boolean newTrans)
                                            {
                                                synchronized (scc) {
                                                    try { req.completed(result, newTrans); }
                                                    finally { done(); }
                                                }
                                            }
                                            @Override
                                            public void cancelled()
                                            {
                                                synchronized (scc) {
                                                    try { req.cancelled(); }
                                                    finally { done(); }
                                                }
                                            }

                                            @Override
                                            public GED125Script getScript() { return gs; }
                                            @Override
                                            public void setResult(boolean result)
                                            {
                                                synchronized (scc) {
                                                    // Once the request has finished, later results are
                                                    // ignored.
                                                    if (!done) this.result = result;
                                                }
                                            }
                                            @Override
                                            public boolean getResult() { return result; }
                                            @Override
                                            public void setNewTransaction(boolean newTrans)
                                            { this.newTrans = newTrans? Boolean.TRUE: Boolean.FALSE; }
                                            @Override
                                            public Boolean getNewTransaction() { return newTrans; }
                                            // Example: setNewTransaction(false) followed by
                                            // completed() calls completed(result, false); without
                                            // that call it calls completed(result).
                                            @Override
                                            public void completed()
                                            {
                                                if (newTrans == null) completed(result);
                                                else completed(result, newTrans.booleanValue());
                                            }
                                        };
                                        // Registered before being handed over, so a cancel
                                        // arriving while cb.run is still working can find it.
                                        reqs.put(id, creq);
                                        cb.run(creq);
                                    }
                                    // A cancel is forwarded only for a request still registered.
                                    // Unknown or already finished ids raise NotCancelledException.
                                    public void cancel(ScriptRequest req)
                                    throws ServiceControlException
                                    {
                                        Long id = req.getId();
                                        ScriptRequest creq = (ScriptRequest)reqs.get(id);
                                        if (creq == null) {
                                            throw new NotCancelledException("cannot find corresponding script request #"
                                                + id + " to cancel");
                                        }
                                        cb.cancel(creq);
                                    }
                                    // The finally copies the CED even when the micro-app throws.
                                    public void run(MicroappRequest req)
                                    throws ServiceControlException, MicroappException
                                    {
                                        if (icmCall != null) icmCall.setMediaId(contact.getImplId());
                                        try { cb.run(req); }
                                        finally {
                                            // the micro-app may have changed the CED, so pass it on
                                            String ced = scc.getCED();
                                            if (ced != null) controller.setCED(ced);
                                        }
                                    }
                                    public void cancel(MicroappRequest req)
                                    throws ServiceControlException
                                    { cb.cancel(req); }
                                    // Connect, resource, temporary connect, release and abort
                                    // requests pass through unchanged.
                                    public void connect(ConnectRequest req)
                                    throws ServiceControlException
                                    {
                                        cb.connect(req);
                                    }
                                    public void connectToResource(ConnectToResourceRequest req)
                                    throws ServiceControlException
                                    { cb.connectToResource(req); }
                                    public void temporaryConnect(TemporaryConnectRequest req)
                                    throws ServiceControlException
                                    { cb.temporaryConnect(req); }
                                    public void release(ReleaseRequest req)
                                    throws ServiceControlException
                                    { cb.release(req); }
                                    public void abort() { cb.abort(); }
                                });
                            }
                        };
                    }
                }
                catch (Exception ex) {
                    // Any failure while creating, registering or wrapping the call is logged and
                    // returns null, without setting the channel idle.
                    SubsystemGED125.log.log(UNABLE_CREATE_CALL, new Object[] {
                        contact.getId(), contact.getImplId(),
                        taskId, ex
                    });
                    return null;
                }

                // Copies caller identity onto the call using fallback chains. ANI comes from ANI,
                // then CLID, then calling number; DNIS comes from DNIS, then dialed, called and
                // original called number. The first non-null value wins, and null is passed on if
                // all are null.
                try {
                    // A contact that is not a CallContact stops at this cast. An
                    // IllegalArgumentException from any setter stops the copying part way and
                    // leaves earlier values set. Both are ignored and the call is still returned.
                    CallContact cc = (CallContact)contact;
                    String ani = cc.getANI();
                    if (ani == null) ani = cc.getCLID();
                    if (ani == null) ani = cc.getCallingNumber();
                    icmCall.setANI(ani);
                    String dnis = cc.getDNIS();
                    if (dnis == null) dnis = cc.getDialedNumber();
                    if (dnis == null) dnis = cc.getCalledNumber();
                    if (dnis == null) dnis = cc.getOriginalCalledNumber();
                    icmCall.setDNIS(dnis);
                    String uui = cc.getUserToUserInfo();
                    // Without user-to-user info, the media id text is sent instead, encoded with
                    // the platform default charset.
                    if (uui != null) icmCall.setUserToUserInfo(uui.getBytes());
                    else icmCall.setUserToUserInfo(String.valueOf(cc.getImplId()).getBytes());
                    if (SubsystemGED125.instance().icmCfg.getMediaIDFlag()) {
                        icmCall.setExpVariable(MEDIA_ID, SubsystemGED125.string(cc.getImplId()));
                    }
                    if (SubsystemGED125.instance().icmCfg.getLastRedirectFlag()) {
                        icmCall.setExpVariable(LAST_REDIRECTED_ADDR,
                                SubsystemGED125.string(cc.getLastRedirectedNumber()));
                    }
                    if (SubsystemGED125.instance().icmCfg.getArrivalTypeFlag()) {
                        icmCall.setExpVariable(CONNECTION_TYPE,
                                cc.getArrivalTypeString());
                    }
                    if (SubsystemGED125.instance().icmCfg.getSessHandledFlag()) {
                        icmCall.setExpVariable(SESSION_HANDLED, String.valueOf(
                                cc.getContext().isHandled()));
                    }
                    // Extended calls also get called and dialed numbers, each with its own
                    // fallback order. The dialed number starts from the dialed and original dialed
                    // numbers before falling back to the called numbers.
                    if (icmCall instanceof ExtendedCall) {
                        ExtendedCall xcall = (ExtendedCall)icmCall;
                        String cn = cc.getCalledNumber();
                        if (cn == null) cn = cc.getOriginalCalledNumber();
                        xcall.setCalledNumber(cn);
                        dnis = cc.getDialedNumber();
                        if (dnis == null) dnis = cc.getOriginalDialedNumber();
                        if (dnis == null) dnis = cc.getCalledNumber();
                        if (dnis == null) dnis = cc.getOriginalCalledNumber();
                        xcall.setDialedNumber(dnis);
                    }
                } catch (IllegalArgumentException ex) {}// not a callcontact and/or null value
                catch (ClassCastException ex) {} // not a CallContact - ignore

                // Inbound contacts report delivery and others report origination. An
                // IllegalStateException here is ignored, and the call is returned as usual.
                try {
                    if (contact.isInbound()) icmCall.delivered();
                    else icmCall.originated();
                } catch (IllegalStateException ex) { } // call already delivered/originated
                return icmCall;
            }
            finally {
                // Runs on every exit, including early returns and exceptions. Waiters are
                // therefore released, and the attempt counts as finished even when it failed.
                synchronized (ICMChannel.this) {
                    icmCallInitialized = true;
                    icmCallInitializing = false;
                    ICMChannel.this.notifyAll();
                }
            }
        }
    }

    /**
     * Forwards contact data changes to the call's connector. Each set method maps to the
     * connector's set counterpart and each update method to its update counterpart.
     */
    private class ICMCallDataCallback implements CallDataCallback, CallDataConstants
    {
        private final CallDataConnector connector;

        ICMCallDataCallback(final CallDataConnector connector)
        {
            // A null connector is rejected at construction, so the forwarding methods never need
            // to check it.
            if (connector == null) throw new NullPointerException("invalid null call data connector.");
            this.connector = connector;
        }

        public void setCallData(int field, String value, Object info)
        {
            // Field 2 goes to ANI, 3 to CED, and 4 through 13 to call variables 1 through 10:
            // field 4 gives 4 - 4 + 1 = 1 and field 13 gives 10. Other fields are ignored.
            switch (field) {
                case 2: connector.setANI(value); break;
                case 3: connector.setCED(value); break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: connector.setCallVariable(field - 4 + 1, value); break;
                default: break;	// Not implemented yet!
            }
        }

        public void updateCallData(int field, String value, Object info)
        {
            // Same field mapping as setCallData, using the connector's update methods instead.
            switch (field) {
                case 2: connector.updateANI(value); break;
                case 3: connector.updateCED(value); break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: connector.updateCallVariable(field - 4 + 1, value); break;
                default: break;	// Not implemented yet!
            }
        }

        public void setExpVariable(String name, String value, Object info)
        {
            connector.setExpVariable(name, value);
        }

        public void updateExpVariable(String name, String value, Object info)
        {
            connector.updateExpVariable(name, value);
        }

        public void setExpVariable(String name, int index, String value, Object info)
        {
            connector.setExpVariable(name, index, value);
        }

        public void updateExpVariable(String name, int index, String value, Object info)
        {
            connector.updateExpVariable(name, index, value);
        }

        /**
         * Only ArrayList values are treated as indexed and set element by element from index 0;
         * their elements must be Strings or the cast throws. String values are set whole, and any
         * other value type is skipped.
         */
        private void setExpVariables(Map map, Object info)
        {
            for (Iterator keys = map.keySet().iterator(); keys.hasNext();) {
                String name = (String)keys.next();
                Object obj = map.get(name);
                if (obj instanceof ArrayList) {
                    // indexed variable, set element by element
                    List list = (List)obj;
                    for (int ii = 0; ii < list.size(); ii++) {
                        setExpVariable(name, ii, (String)list.get(ii), info);
                    }
                }
                else if (obj instanceof String) {
                    setExpVariable(name, (String)obj, info);
                }
            }
        }

        /**
         * Applies a whole data map. Non-Integer keys are skipped, a Map under key -999 is expanded
         * as variables, and String values with keys 0 to 15 go to setCallData, where only 2 to 13
         * have an effect. Example: {3: "x"} sets the CED, while {14: "y"} passes the range check
         * and is then ignored.
         */
        public void setAllCallData(Map values, Object info)
        {
            for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry)it.next();
                // we ignore anything which isn't a valid field number
                if (!(entry.getKey() instanceof Integer)) continue;
                final int index = ((Integer)entry.getKey()).intValue();
                final Object obj = entry.getValue();
                if (obj instanceof Map) {
                    // special case for expvars (we need sublists)
                    switch (index) {
                        case -999: setExpVariables((Map)obj, info); break;
                        default: break; // ignore for now
                    }
                }
                // must be a string value or unsupported
                else if (obj instanceof String) {
                    final String value = (String)obj;
                    // simple variables are handled this way
                    if (index >= 0 && index < 16) {
                        setCallData(index, value, info);
                    }
                } // end if
            } // end for
        } // end setAllCallData()
    } // end inner class

    /**
     * Always throws; an instance needs a contact to attach to.
     */
    private ICMChannel() { throw new IllegalStateException("invalid ctor"); }
    /**
     * Starts idle and registers itself with the contact together with a new listener, keeping the
     * returned controller. Each registration failure is logged and rethrown as an
     * IllegalStateException, so no half-registered channel is returned. taskId is still null in
     * these log lines.
     */
    public ICMChannel(Contact contact)
    {
        super("Cisco ICM Channel", 100);
        this.contact = contact;
        setState(IDLE);
        try {
            this.controller = ((CallContact)contact).addChannel(
                this, new CallListenerAdapter()
            );
        }
        catch (DuplicateChannelException e) {
            SubsystemGED125.log.log(ICM_CHANNEL_DUP_EX, new Object[] { contact.getId(),
                contact.getImplId(), taskId, e });
            throw new com.cisco.lang.IllegalStateException("unable to add ICM channel", e);
        }
        catch (ChannelExecutionException e) {
            SubsystemGED125.log.log(ICM_CHANNEL_ADD_EX, new Object[] { contact.getId(),
                contact.getImplId(), taskId, e });
            throw new com.cisco.lang.IllegalStateException("unable to add ICM channel", e);
        }
        catch (MissingChannelException e) {
            SubsystemGED125.log.log(ICM_CHANNEL_ADD_EX, new Object[] { contact.getId(),
                contact.getImplId(), taskId, e });
            throw new com.cisco.lang.IllegalStateException("unable to add ICM channel", e);
        }
    }

    /**
     * Gives code in this package access to the inherited isAborted check, which can throw
     * ApplicationException.
     */
    void isAborted0() throws ApplicationException { super.isAborted(); }

    /**
     * Returns null before a build has created a call. For service control calls it returns the
     * delegating wrapper rather than the provider's call.
     */
    public Call getICMCall() { return icmCall; }

    public CiscoScriptRequest getScript() { return script; }

    /**
     * Stored in a volatile field, so other threads calling getScript see the latest value.
     */
    public void setScript(CiscoScriptRequest script) { this.script = script; }
}
