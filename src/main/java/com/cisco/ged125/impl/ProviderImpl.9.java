package com.cisco.ged125.impl;
import com.cisco.ged125.ConnectRequest;
import com.cisco.ged125.ConnectToResourceRequest;
import com.cisco.ged125.InvalidCallVariableException;
import com.cisco.ged125.InvalidExpCallVariableException;
import com.cisco.ged125.InvalidScriptException;
import com.cisco.ged125.NotCancelledException;
import com.cisco.ged125.Provider;
import com.cisco.ged125.ReleaseRequest;
import com.cisco.ged125.RequestRefusedException;
import com.cisco.ged125.RouteNotAcceptedException;
import com.cisco.ged125.ScriptRequest;
import com.cisco.ged125.ServiceControlCall;
import com.cisco.ged125.ServiceControlCallback;
import com.cisco.ged125.ServiceControlException;
import com.cisco.ged125.ServiceControlRequest;
import com.cisco.ged125.ServiceTimeoutException;
import com.cisco.ged125.TemporaryConnectRequest;
import com.cisco.ged125.UnspecifiedServiceFailureException;
import com.cisco.ged125.io.Ged125Cancel;
import com.cisco.ged125.io.Ged125Connect;
import com.cisco.ged125.io.Ged125ConnectToResource;
import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.ged125.io.Ged125Release;
import com.cisco.ged125.io.Ged125ResourceConnected;
import com.cisco.ged125.io.Ged125RunScriptReq;
import com.cisco.ged125.io.Ged125TemporaryConnect;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

/**
 * PG Service API provider implementation.
 */
public class ProviderImpl implements Provider, Ged125MessageConstants,
        LogLevels, LogRealTimeFailures, Mnemonics
{
    private final Log log;
    private final PerfSessionCounter perfSessionCounters = new PerfSessionCounter();
    private final PerfDialogueCounter perfDlgCounters = new PerfDialogueCounter();

    /**
     * GED-125 service control call implementation.
     */
    class ServiceControlCallImpl extends ExtendedCallImpl implements ServiceControlCall
    {
        // service control
        private ServiceControlCallback callback = null;
        /**
         * Numbering starts at 1. It advances only after a message is written, so a failed write
         * does not use up a number.
         */
        private int sendSeqNo = 1; // Sequence numbers begin at 1
        /**
         * Pending script requests, keyed by Long.valueOf(invokeId). Entries are removed on
         * completion, on rejection, on confirmed cancel, and on a cancel that was already too
         * late.
         */
        private final Map requests = new HashMap(8);
        private ConnectRequestImpl connectReq = null;
        private ConnectToResourceRequestImpl connectToResourceReq = null;
        private TemporaryConnectRequestImpl temporaryConnectReq = null;

        // statistic data
        private final PerfDialogueCounter.Dialogue perfDlgCounters = ProviderImpl.this.perfDlgCounters.createDialogue();

        /**
         * The write runs on the provider's executor, not on the caller's thread. The runnable
         * takes the call lock again because this method's lock is released before the task runs.
         */
        private synchronized void resourceConnected(final Ged125ConnectToResource msg)
        {
            ProviderImpl.this.execute("RESOURCE_CONNECTED", new Runnable()
            {
                public void run()
                {
                    try
                    {
                        synchronized (ServiceControlCallImpl.this)
                        {
                            // With no output stream the message is dropped silently. No error is
                            // logged in that case.
                            if (out == null)
                                return;

                            // The current sendSeqNo is stamped into the message before writing.
                            final Ged125Message cmsg = new Ged125ResourceConnected(msg, sendSeqNo);
                            ProviderImpl.ServiceControlCallImpl.this.out.writeMSG(cmsg);
                            perfDlgCounters.sent(cmsg);
                            sendSeqNo++;
                        }
                    }
                    catch (IllegalArgumentException e)
                    {
                        // An encoding failure affects only this message, so it is logged and the
                        // session is kept.
                        log.log("ENCODING_ERROR", new Object[]{"RESOURCE_CONNECTED", id, getMediaId(), e});
                    }
                    catch (EOFException e)
                    {
                        // End of stream while writing means the session is gone. The loss is
                        // counted and the call is aborted.
                        log.log("ENCODING_ERROR", LogLevels.NOTIFY,
                                new Object[]{"RESOURCE_CONNECTED", id, getMediaId(), e});

                        log.log("ICM_SESSION_LOST");
                        perfSessionCounters.lost();
                        abort(true);
                    }
                    catch (SocketException e)
                    {
                        // A socket error is handled the same as EOF: session lost, loss counted,
                        // call aborted.
                        log.log("ENCODING_ERROR", LogLevels.NOTIFY,
                                new Object[]{"RESOURCE_CONNECTED", id, getMediaId(), e});

                        log.log("ICM_SESSION_LOST");
                        perfSessionCounters.lost();
                        abort(true);
                    }
                    catch (IOException e)
                    {
                        // Any other I/O error is only logged, and the session is kept.
                        log.log("ENCODING_ERROR", new Object[]{"RESOURCE_CONNECTED", id, getMediaId(), e});
                    }
                }
            });
        }

        /**
         * Common state for every request kind. The flags are read and written only while holding
         * the owning call's monitor, so they stay consistent with the call's cleared and aborted
         * flags.
         */
        private abstract class ServiceControlRequestImpl implements ServiceControlRequest
        {
            boolean rejected = false;
            boolean completed = false;

            public long getId()
            {
                // Only script requests carry an invoke id. All other kinds report -1.
                return -1;
            }

            public final ServiceControlCall getCall()
            {
                return ServiceControlCallImpl.this;
            }

            /**
             * False once the request is completed or rejected, or once its call has been cleared
             * or aborted. Subclasses add their own end states.
             */
            protected boolean stillActive()
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    return !completed && !rejected && !cleared && !aborted;
                }
            }

            /**
             * A request may be rejected once, and only while the call is not cleared and the
             * request is neither rejected nor completed. Otherwise IllegalStateException is thrown
             * and no flag changes.
             */
            public void reject(ServiceControlException e)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    checkCleared();
                    checkRejected();
                    checkCompleted();

                    rejected = true;

                    if (log.isEnabled(com.cisco.log.LogLevels.DEBUG))
                        log.debug("Request.reject(): Request id=" + getId() + ",Call id=" + id + ",Media id=" + getMediaId(), e);
                }
            }

            /**
             * Subject to the same guards as reject(). Reaching either end state blocks the other.
             */
            private void completed()
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    checkCleared();
                    checkCompleted();
                    checkRejected();

                    completed = true;

                    if (log.isEnabled(com.cisco.log.LogLevels.DEBUG))
                        log.debug("Request.completed(): Request id=" + getId() + ",Call id=" + id + ",Media id=" + getMediaId());
                }
            }

            void checkRejected()
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    if (rejected)
                        throw new IllegalStateException("service control request already rejected");
                }
            }

            void checkCompleted()
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    if (completed)
                        throw new IllegalStateException("service control request already completed");
                }
            }
        }

        /**
         * Tracks one outstanding connect. connectReq is cleared when the request ends, so a later
         * connect can be tracked.
         */
        private class ConnectRequestImpl extends ServiceControlRequestImpl implements ConnectRequest
        {
            Ged125Connect req = null;
            private boolean answered = false;

            private ConnectRequestImpl(Ged125Connect req)
            {
                this.req = req;
            }

            public String toString()
            {
                return "ConnectRequest[answered=" + answered + ",completed=" + completed + ",rejected=" + rejected + ",io.req=" + req + "]";
            }

            public final int getLabelType()
            {
                return req.labelType;
            }

            public final String getLabel()
            {
                return req.label;
            }

            /**
             * An answered connect no longer counts as active.
             */
            protected boolean stillActive()
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    return !answered && super.stillActive();
                }
            }

            /**
             * Exceptions map to failure codes as follows: timeout 10, refused 12, route not
             * accepted 14, unspecified 15. Any other exception type also gets 15.
             */
            public void reject(ServiceControlException e)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    super.reject(e);

                    // The call no longer tracks this connect after a reject.
                    connectReq = null;

                    if (e instanceof ServiceTimeoutException)
                    {
                        dialogueFailureEvent(req, 10);
                    }
                    else if (e instanceof RequestRefusedException)
                    {
                        dialogueFailureEvent(req, 12);
                    }
                    else if (e instanceof UnspecifiedServiceFailureException)
                    {
                        dialogueFailureEvent(req, 15);
                    }
                    else if (e instanceof RouteNotAcceptedException)
                    {
                        dialogueFailureEvent(req, 14);
                    }
                    else
                    {
                        dialogueFailureEvent(req, 15);
                    }
                }
            }

            /**
             * The request is marked completed before the event code is checked.
             */
            public void failed(int eventCode)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    super.completed();

                    checkEventCode(eventCode);

                    connectReq = null;

                    if (log.isEnabled(com.cisco.log.LogLevels.DEBUG))
                        log.debug("ConnectRequest.failed(): Request id=" + getId() + ",Event Code=" + ConnectRequest.EVENT_CODE.toString(eventCode) + ",Call id=" + id + ",Media id=" + getMediaId());

                    // The API event code is translated to its ICM value before it is reported.
                    eventReport(ConnectRequest.EVENT_CODE.toICMEventCode(eventCode), null);
                }
            }

            /**
             * Has no effect if the request has already ended. In that case the flag stays false.
             */
            private void answered()
            {
                if (stillActive())
                    answered = true;
            }

            private void checkEventCode(int eventCode)
            {
                // Only codes 1 to 4 inclusive are accepted. For example, 0 or 5 throws
                // IllegalArgumentException.
                if (eventCode < 1 || eventCode > 4)
                    throw new IllegalArgumentException("invalid event code: " + eventCode);
            }
        }

        private class ConnectToResourceRequestImpl extends ServiceControlRequestImpl implements ConnectToResourceRequest
        {
            Ged125ConnectToResource req = null;

            private ConnectToResourceRequestImpl(Ged125ConnectToResource req)
            {
                this.req = req;
            }

            public String toString()
            {
                return "ConnectRequestToResource[completed=" + completed + ",rejected=" + rejected + ",io.req=" + req + "]";
            }

            /**
             * The label type is fixed at 1 here, and does not come from the message as it does for
             * a plain connect.
             */
            public final int getLabelType()
            {
                return 1;
            }

            public final String getLabel()
            {
                return req.label;
            }

            /**
             * Uses the same exception-to-code mapping as ConnectRequestImpl.reject().
             */
            public void reject(ServiceControlException e)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    super.reject(e);

                    connectToResourceReq = null;

                    if (e instanceof ServiceTimeoutException)
                    {
                        dialogueFailureEvent(req, 10);
                    }
                    else if (e instanceof RequestRefusedException)
                    {
                        dialogueFailureEvent(req, 12);
                    }
                    else if (e instanceof UnspecifiedServiceFailureException)
                    {
                        dialogueFailureEvent(req, 15);
                    }
                    else if (e instanceof RouteNotAcceptedException)
                    {
                        dialogueFailureEvent(req, 14);
                    }
                    else
                    {
                        dialogueFailureEvent(req, 15);
                    }
                }
            }

            public void failed(int eventCode)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    super.completed();

                    checkEventCode(eventCode);

                    connectToResourceReq = null;

                    if (log.isEnabled(com.cisco.log.LogLevels.DEBUG))
                        log.debug("ConnectToResourceRequest.failed(): Request id=" + getId() + ",Event Code=" + ConnectRequest.EVENT_CODE.toString(eventCode) + ",Call id=" + id + ",Media id=" + getMediaId());

                    eventReport(ConnectRequest.EVENT_CODE.toICMEventCode(eventCode), null);
                }
            }

            /**
             * The request is marked completed first. RESOURCE_CONNECTED is then queued and sent
             * later on the executor, using the original request message.
             */
            public void connected()
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    super.completed();

                    resourceConnected(req);
                }
            }

            private void checkEventCode(int eventCode)
            {
                if (eventCode < 1 || eventCode > 4)
                    throw new IllegalArgumentException("invalid event code: " + eventCode);
            }
        }

        private class TemporaryConnectRequestImpl extends ServiceControlRequestImpl implements TemporaryConnectRequest
        {
            Ged125TemporaryConnect req = null;

            private TemporaryConnectRequestImpl(Ged125TemporaryConnect req)
            {
                this.req = req;
            }

            public String toString()
            {
                return "TemporaryConnectRequest[completed=" + completed + ",rejected=" + rejected + ",io.req=" + req + "]";
            }

            /**
             * As with connect-to-resource, the label type is always 1.
             */
            public final int getLabelType()
            {
                return 1;
            }

            public final String getLabel()
            {
                return req.label;
            }

            /**
             * Uses the same exception-to-code mapping as the other connect requests.
             */
            public void reject(ServiceControlException e)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    super.reject(e);

                    temporaryConnectReq = null;

                    if (e instanceof ServiceTimeoutException)
                    {
                        dialogueFailureEvent(req, 10);
                    }
                    else if (e instanceof RequestRefusedException)
                    {
                        dialogueFailureEvent(req, 12);
                    }
                    else if (e instanceof UnspecifiedServiceFailureException)
                    {
                        dialogueFailureEvent(req, 15);
                    }
                    else if (e instanceof RouteNotAcceptedException)
                    {
                        dialogueFailureEvent(req, 14);
                    }
                    else
                    {
                        dialogueFailureEvent(req, 15);
                    }
                }
            }

            public void failed(int eventCode)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    super.completed();

                    checkEventCode(eventCode);

                    temporaryConnectReq = null;

                    if (log.isEnabled(com.cisco.log.LogLevels.DEBUG))
                        log.debug("TemporaryConnectRequest.failed(): Request id=" + getId() + ",Event Code=" + ConnectRequest.EVENT_CODE.toString(eventCode) + ",Call id=" + id + ",Media id=" + getMediaId());

                    eventReport(ConnectRequest.EVENT_CODE.toICMEventCode(eventCode), null);
                }
            }

            private void checkEventCode(int eventCode)
            {
                if (eventCode < 1 || eventCode > 4)
                    throw new IllegalArgumentException("invalid event code: " + eventCode);
            }
        }


        /**
         * Release requests are never stored in a call field, so a reject only sends the failure.
         */
        private class ReleaseRequestImpl extends ServiceControlRequestImpl implements ReleaseRequest
        {
            Ged125Release req = null;

            private ReleaseRequestImpl(Ged125Release req)
            {
                this.req = req;
            }

            public String toString()
            {
                return "ReleaseRequest[completed=" + completed + ",rejected=" + rejected + ",io.req=" + req + "]";
            }

            public final int getCause()
            {
                return req.cause;
            }

            /**
             * No route-not-accepted case exists here, so that exception falls through to 15 with
             * every other unlisted type.
             */
            public void reject(ServiceControlException e)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    super.reject(e);

                    if (e instanceof ServiceTimeoutException)
                    {
                        dialogueFailureEvent(req, 10);
                    }
                    else if (e instanceof RequestRefusedException)
                    {
                        dialogueFailureEvent(req, 12);
                    }
                    else if (e instanceof UnspecifiedServiceFailureException)
                    {
                        dialogueFailureEvent(req, 15);
                    }
                    else
                    {
                        dialogueFailureEvent(req, 15);
                    }
                }
            }
        }

        /**
         * A script request can end in three ways: completed, rejected or cancelled. At most one
         * cancel message is pending at a time, held in cancel.
         */
        private class ScriptRequestImpl extends ServiceControlRequestImpl implements ScriptRequest
        {
            Ged125RunScriptReq req = null;
            Ged125Cancel cancel = null;
            boolean cancelled = false;

            private ScriptRequestImpl(Ged125RunScriptReq req)
            {
                this.req = req;
            }

            public String toString()
            {
                return "ScriptRequest[completed=" + completed + ",rejected=" + rejected + ",cancelled=" + cancelled + ",io.req=" + req + ",io.cancel=" + cancel + "]";
            }

            /**
             * The invoke id from the run-script message identifies the request and is also its key
             * in requests.
             */
            public final long getId()
            {
                return req.invokeId;
            }

            public final String getScriptId()
            {
                return req.scriptId;
            }

            public final String getScriptConfiguration()
            {
                return req.scriptConfiguration;
            }

            /**
             * A confirmed cancel also ends the request.
             */
            protected boolean stillActive()
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    return !cancelled && super.stillActive();
                }
            }


            /**
             * Stores the incoming cancel and hands it to the callback asynchronously. Because the
             * runnable checks stillActive() again, the callback is not invoked once the request
             * has already ended.
             */
            void cancel(Ged125Cancel cancel)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    // The script already finished, so the cancel is answered with 35.
                    if (completed || rejected)
                    {
                        requests.remove(Long.valueOf(req.invokeId));
                        dialogueFailureConf(cancel, 35);
                    }

                    if (cancelled)
                    {
                        requests.remove(Long.valueOf(req.invokeId));
                        dialogueFailureConf(req, 34);
                    }

                    // This replaces any earlier pending cancel message.
                    this.cancel = cancel;

                    execute("_SCRIPT_CANCEL", new Runnable()
                    {
                        public void run()
                        {
                            if (stillActive())
                            {
                                try
                                {
                                    callback.cancel(ScriptRequestImpl.this);
                                }
                                catch (ServiceControlException e)
                                {
                                    rejectCancel(e);
                                }
                            }
                        }
                    });
                }
            }

            /**
             * Acts only while the request is active and a cancel is pending. The field is cleared
             * before the answer is sent, so each cancel is answered at most once.
             */
            private void rejectCancel(ServiceControlException e)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    if (stillActive() && cancel != null)
                    {
                        if (log.isEnabled(com.cisco.log.LogLevels.DEBUG))
                            log.debug("ScriptRequest.rejectCancel(): Request id=" + cancel.invokeId + ",Call id=" + id + ",Media id=" + getMediaId(), e);

                        final Ged125Cancel msg = cancel;
                        cancel = null;

                        if (e instanceof ServiceTimeoutException)
                        {
                            // A timeout also drops the script request from requests and is
                            // reported as a failure event, not a confirmation. Every other case
                            // leaves the script request pending.
                            requests.remove(Long.valueOf(req.invokeId));
                            dialogueFailureEvent(msg, 10);
                        }
                        else if (e instanceof RequestRefusedException)
                            dialogueFailureConf(msg, 12);
                        else if (e instanceof UnspecifiedServiceFailureException)
                            dialogueFailureConf(msg, 15);
                        else if (e instanceof NotCancelledException)
                            dialogueFailureConf(msg, 35);
                        else
                            dialogueFailureConf(msg, 15);
                    }
                }
            }

            /**
             * A reject with NotCancelledException refuses the pending cancel, not the script.
             */
            public void reject(ServiceControlException e)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    // Rejecting after a confirmed cancel throws IllegalStateException.
                    checkCancelled();

                    super.reject(e);

                    if (e instanceof NotCancelledException)
                    {
                        // The flag set by super.reject() is undone so the script stays active.
                        // rejectCancel() needs that, because it does nothing once stillActive() is
                        // false.
                        rejected = false;
                        rejectCancel(e);
                    }
                    else
                    {
                        // A real reject ends the script, so any pending cancel is answered with
                        // 35.
                        requests.remove(Long.valueOf(req.invokeId));

                        if (cancel != null)
                        {
                            dialogueFailureConf(cancel, 35);
                            cancel = null;
                        }

                        // For call-variable errors, variable 1 gives 19 and variable 3 gives 21.
                        if (e instanceof ServiceTimeoutException)
                        {
                            dialogueFailureEvent(req, 10);
                        }
                        else if (e instanceof RequestRefusedException)
                        {
                            dialogueFailureConf(req, 12);
                        }
                        else if (e instanceof UnspecifiedServiceFailureException)
                        {
                            dialogueFailureConf(req, 15);
                        }
                        // error codes for invalid call variables start at 19 for variable 1
                        else if (e instanceof InvalidCallVariableException)
                            dialogueFailureConf(req, 19 + ((InvalidCallVariableException) e).getIndex() - 1);
                        else if (e instanceof InvalidExpCallVariableException)
                            dialogueFailureConf(req, 32);
                        else if (e instanceof InvalidScriptException)
                            dialogueFailureConf(req, 29);
                        else
                            dialogueFailureConf(req, 15);

                    }
                }
            }

            /**
             * A null newTrans means the caller gave no new-transaction flag, as distinct from
             * false.
             */
            public void completed(boolean result)
            {
                completed(result, null);
            }

            public void completed(boolean result, boolean newTrans)
            {
                completed(result, newTrans ? Boolean.TRUE : Boolean.FALSE);
            }

            /**
             * The order is: guard, mark completed, drop from requests, answer any pending cancel
             * with 35, then send the result.
             */
            private void completed(boolean result, Boolean newTrans)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    checkCancelled();

                    super.completed();

                    requests.remove(Long.valueOf(req.invokeId));

                    if (cancel != null)
                    {
                        dialogueFailureConf(cancel, 35);
                        cancel = null;
                    }

                    runScriptResult(req, result, newTrans);
                }
            }

            /**
             * Allowed only while a cancel is pending and the request has not completed, been
             * rejected, or already been cancelled. The script request is then confirmed with 34.
             */
            public void cancelled()
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    checkCompleted();
                    checkRejected();
                    checkCancelled();

                    if (cancel == null)
                        throw new IllegalStateException("no cancel request received");

                    cancelled = true;

                    if (log.isEnabled(com.cisco.log.LogLevels.DEBUG))
                        log.debug("ScriptRequest.cancelled(): Request id=" + getId() + ",Call id=" + id + ",Media id=" + getMediaId());

                    requests.remove(Long.valueOf(req.invokeId));
                    dialogueFailureConf(req, 34);
                }
            }

            /**
             * Throws once cancelled() has run. This stops completion and rejection from running
             * after a confirmed cancel.
             */
            private void checkCancelled()
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    if (cancelled)
                        throw new IllegalStateException("run script request already cancelled");
                }
            }
        }
    }
}
