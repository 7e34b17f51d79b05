package com.cisco.ged125.impl;
import com.cisco.ged125.CallDataConnector;
import com.cisco.ged125.MicroappContext;
import com.cisco.ged125.MicroappException;
import com.cisco.ged125.Provider;
import com.cisco.ged125.Service;
import com.cisco.ged125.ServiceControlCall;
import com.cisco.ged125.ServiceControlCallback;
import com.cisco.ged125.ServiceControlException;
import com.cisco.ged125.io.Ged125Cancel;
import com.cisco.ged125.io.Ged125Connect;
import com.cisco.ged125.io.Ged125ConnectToResource;
import com.cisco.ged125.io.Ged125DialogueFailureEvent;
import com.cisco.ged125.io.Ged125ExpCallVariable;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.ged125.io.Ged125MicroappCollectData;
import com.cisco.ged125.io.Ged125MicroappContext;
import com.cisco.ged125.io.Ged125MicroappMenu;
import com.cisco.ged125.io.Ged125MicroappPlay;
import com.cisco.ged125.io.Ged125MicroappPlayContinue;
import com.cisco.ged125.io.Ged125MicroappRequest;
import com.cisco.ged125.io.Ged125OutputStream;
import com.cisco.ged125.io.Ged125Release;
import com.cisco.ged125.io.Ged125RunScriptReq;
import com.cisco.ged125.io.Ged125ServiceControlMessage;
import com.cisco.ged125.io.Ged125TemporaryConnect;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProviderImpl
    implements Provider, Ged125MessageConstants, LogLevels, LogRealTimeFailures, Mnemonics
{

    private final Log log;
    /**
     * Microapp messages are refused until this is set.
     */
    private boolean microapp = false;
    private final PerfDialogueCounter perfDlgCounters = new PerfDialogueCounter();

    /**
     * Per-call GED-125 service control dialogue. Incoming messages are handled one at a time under
     * this object's monitor, and application callbacks run after the lock is released.
     */
    class ServiceControlCallImpl
        extends ExtendedCallImpl
        implements ServiceControlCall
    {
        private final boolean preRouted;
        private ServiceControlCallback callback = null;
        private int sendSeqNo = 1;
        /**
         * The first message received on the dialogue must carry sequence number 1.
         */
        private int receiveSeqNo = 1;
        private int clearedEventCode = 6;
        private final Map requests = new HashMap(8); // KEY: GED125 invoke ID (Long)

        private ConnectRequestImpl connectReq = null;
        private ConnectToResourceRequestImpl connectToResourceReq = null;
        private TemporaryConnectRequestImpl temporaryConnectReq = null;
        private boolean abortedLost = false;

        private MicroappContext context = null;

        /**
         * Per-call view of the provider's shared dialogue counters. It is closed in cleared().
         */
        private final PerfDialogueCounter.Dialogue perfDlgCounters =
            ProviderImpl.this.perfDlgCounters.createDialogue();

        private void processSC(final Ged125ServiceControlMessage msg,
                               Ged125OutputStream out)
        {
            execute("_PROCESS_SC", new Runnable() {

                public void run() {
                    // The work is collected into this Runnable while the call's monitor is held
                    // and run only after the lock is released. Application callbacks and abort
                    // handling therefore never run while this call is locked.
                    Runnable run = null;
                    synchronized (ServiceControlCallImpl.this) {
                        // Counted before the sequence check, so out-of-sequence and post-clear
                        // messages are included in the statistics.
                        perfDlgCounters.received(msg);
                        // Sequence numbers are checked before the cleared check, so in-order
                        // messages for a cleared call still advance receiveSeqNo. A mismatch is
                        // answered with event 12 and does not advance the counter, so the next
                        // message carrying the expected number is still accepted.
                        if (msg.schdr.sendSeqNo != receiveSeqNo) {
                            log.log("INVALID_SEQ_NUM",
                                    new Object [] { msg, Integer.valueOf(receiveSeqNo), id, getMediaId() });
                            dialogueFailureEvent(msg, 12);
                            return;
                        }
                        receiveSeqNo++;
                        if (cleared) {
                            if (log.isEnabled(DEBUG)) {
                                log.debug("Call already cleared: Call id=" +
                                          id + ",Media id=" + getMediaId());
                            }
                            dialogueFailureEvent(msg, 33);
                            return;
                        }
                       // While the provider is not in microapp mode, every microapp request is
                       // refused with failure 12.
                       if (!microapp && msg instanceof Ged125MicroappRequest) {
                            Ged125MicroappRequest mmsg =
                                (Ged125MicroappRequest)msg;
                            dialogueFailureConf(mmsg, 12);
                            return;
                        }
                        CallDataConnector cdc = getConnector(ServiceControlCallImpl.this);
                        if (msg instanceof Ged125RunScriptReq) {
                            Ged125RunScriptReq rmsg = (Ged125RunScriptReq)msg;
                            // A run-script request without a script ID is refused with failure 32
                            // before anything is recorded or any variable is changed.
                            if (rmsg.scriptId == null) {
                                log.log("UNDEFINED_VRU_SCRIPT",
                                        new Object [] { "null", msg, id, getMediaId() });
                                dialogueFailureConf(rmsg, 32);
                                return;
                            }
                            // Each new request resets the code that cleared() reports for a normal
                            // clear back to 6.
                            clearedEventCode = 6;
                            final ScriptRequestImpl req = new ScriptRequestImpl(rmsg);
                            // Requests are keyed by invoke ID. A second request with the same ID
                            // replaces the first, and later Cancel or continue messages reach only
                            // the newer one.
                            requests.put(rmsg.invokeId, req);
                            // Call variables 1 to 10 inclusive are overwritten from every new
                            // request.
                            for (int index = 1; index <= 10; index++) {
                                updateVariable(index, rmsg.callVariable(index));
                            }
                            // Extended call variables are replaced, not merged. The local map and
                            // the connector's copy are both emptied first, so a request with no
                            // ECC entries leaves the call with none.
                            synchronized (expVariables) {
                                expVariables.clear();
                                if (cdc != null) { cdc.removeExpVariables(); }
                                for (Iterator iterator = rmsg.eccs(); iterator.hasNext(); ) {
                                    updateExpVariable(((Ged125ExpCallVariable)iterator.next()));
                                }
                            }
                            updateANI(rmsg.ani);
                            updateCED(rmsg.ced);

                            run = new Runnable() {
                                public void run() {
                                    // The request may have ended, for example by a Cancel, between
                                    // releasing the lock and running this. In that case the
                                    // callback is skipped.
                                    if (req.stillActive()) {
                                        try {
                                            callback.run(req);
                                        } catch (ServiceControlException e) {
                                            req.reject(e);
                                        }
                                    }
                                }
                            };
                        } else if (msg instanceof Ged125Cancel) {
                            Ged125Cancel cmsg = (Ged125Cancel)msg;
                            // A Cancel for an unknown invoke ID, or for a request type that cannot
                            // be cancelled, is refused with failure 16.
                            Object found = requests.get(cmsg.requestId);
                            if (found instanceof ScriptRequestImpl) {
                                ScriptRequestImpl req = (ScriptRequestImpl)found;
                                req.cancel(cmsg);
                            } else if (found instanceof MicroappRequestImpl) {
                                MicroappRequestImpl req = (MicroappRequestImpl)found;
                                req.cancel(cmsg);
                            } else {
                                dialogueFailureConf(cmsg, 16);
                            }

                        } else if (msg instanceof Ged125MicroappContext) {
                            // A microapp context is ignored while microapp mode is off.
                            if (microapp) {
                                context =
                                    new MicroappContextImpl((Ged125MicroappContext)msg);
                            }

                        } else if (msg instanceof Ged125MicroappPlay) {
                            final Ged125MicroappPlay pmsg = (Ged125MicroappPlay)msg;
                            clearedEventCode = 6;
                            final MicroappPlayImpl req = new MicroappPlayImpl(pmsg);
                            requests.put(pmsg.invokeId, req);
                            for (int index = 1; index <= 10; index++) {
                                updateVariable(index, pmsg.callVariable(index));
                            }
                            synchronized (expVariables) {
                                expVariables.clear();
                                if (cdc != null) { cdc.removeExpVariables(); }
                                for (Iterator iterator = pmsg.eccs(); iterator.hasNext(); ) {
                                    updateExpVariable(((Ged125ExpCallVariable)iterator.next()));
                                }
                            }

                            run = new Runnable() {
                                public void run() {
                                    if (req.stillActive()) {
                                        try {
                                            callback.run(req);
                                        } catch (ServiceControlException e) {
                                            req.reject(e);
                                        } catch (MicroappException e) {
                                            req.fail(e);
                                        }
                                    }
                                }
                            };

                        } else if (msg instanceof Ged125MicroappPlayContinue) {
                            Ged125MicroappPlayContinue pmsg =
                                (Ged125MicroappPlayContinue)msg;
                            // This local id is the invoke ID and shadows the call's id field, so
                            // this log entry carries the invoke ID.
                            Long id = pmsg.invokeId;
                            MicroappPlayImpl oreq =
                                (MicroappPlayImpl)requests.get(id);
                            // A play-continue is valid only after a play with the same invoke ID.
                            // Without one it is refused with failure 32.
                            if (oreq == null) {
                                log.log("NO_INITIAL_MICROAPP_PLAY",
                                        new Object[] { msg, id, getMediaId() });
                                dialogueFailureConf(pmsg, 32);
                                return;
                            }
                            run = oreq.add(pmsg);

                        } else if (msg instanceof Ged125MicroappCollectData) {
                            final Ged125MicroappCollectData cdmsg =
                                (Ged125MicroappCollectData)msg;
                            clearedEventCode = 6;
                            final MicroappCollectDataImpl req =
                                new MicroappCollectDataImpl(cdmsg);
                            requests.put(cdmsg.invokeId, req);
                            for (int index = 1; index <= 10; index++) {
                                updateVariable(index, cdmsg.callVariable(index));
                            }
                            synchronized (expVariables) {
                                expVariables.clear();
                                if (cdc != null) { cdc.removeExpVariables(); }
                                for (Iterator iterator = cdmsg.eccs(); iterator.hasNext(); ) {
                                    updateExpVariable(((Ged125ExpCallVariable)iterator.next()));
                                }
                            }

                            run = new Runnable() {
                                public void run() {
                                    if (req.stillActive()) {
                                        try {
                                            callback.run(req);
                                        } catch (ServiceControlException e) {
                                            req.reject(e);
                                        } catch (MicroappException e) {
                                            req.fail(e);
                                        }
                                    }
                                }
                            };

                        } else if (msg instanceof Ged125MicroappMenu) {
                            final Ged125MicroappMenu mmsg = (Ged125MicroappMenu)msg;
                            clearedEventCode = 6;
                            final MicroappMenuImpl req = new MicroappMenuImpl(mmsg);
                            requests.put(mmsg.invokeId, req);
                            for (int index = 1; index <= 10; index++) {
                                updateVariable(index, mmsg.callVariable(index));
                            }
                            synchronized (expVariables) {
                                expVariables.clear();
                                if (cdc != null) { cdc.removeExpVariables(); }
                                for (Iterator iterator = mmsg.eccs(); iterator.hasNext(); ) {
                                    updateExpVariable(((Ged125ExpCallVariable)iterator.next()));
                                }
                            }

                            run = new Runnable() {
                                public void run() {
                                    if (req.stillActive()) {
                                        try {
                                            callback.run(req);
                                        } catch (ServiceControlException e) {
                                            req.reject(e);
                                        } catch (MicroappException e) {
                                            req.fail(e);
                                        }
                                    }
                                }
                            };

                        } else if (msg instanceof Ged125Connect) {
                            final Ged125Connect cmsg = (Ged125Connect)msg;
                            clearedEventCode = 6;
                            // Connect, connect-to-resource, temporary-connect and release requests
                            // are not stored in requests. A Cancel naming their invoke ID finds
                            // nothing and gets failure 16. Each new Connect replaces the previous
                            // connectReq.
                            connectReq = new ConnectRequestImpl(cmsg);
                            for (int index = 1; index <= 10; index++) {
                                updateVariable(index, cmsg.callVariable(index));
                            }
                            synchronized (expVariables) {
                                expVariables.clear();
                                if (cdc != null) { cdc.removeExpVariables(); }
                                for (Iterator iterator = cmsg.eccs(); iterator.hasNext(); ) {
                                    updateExpVariable(((Ged125ExpCallVariable)iterator.next()));
                                }
                            }
                            run = new Runnable() {
                                public void run() {
                                    if (connectReq.stillActive()) {
                                        try {
                                            callback.connect(connectReq);
                                        } catch (ServiceControlException e) {
                                            connectReq.reject(e);
                                        }
                                    }
                                }
                            };

                        } else if (msg instanceof Ged125ConnectToResource) {
                            final Ged125ConnectToResource cmsg = (Ged125ConnectToResource)msg;
                            clearedEventCode = 6;
                            connectToResourceReq = new ConnectToResourceRequestImpl(cmsg);
                            for (int index = 1; index <= 10; index++) {
                                updateVariable(index, cmsg.callVariable(index));
                            }
                            synchronized (expVariables) {
                                expVariables.clear();
                                if (cdc != null) { cdc.removeExpVariables(); }
                                for (Iterator iterator = cmsg.eccs(); iterator.hasNext(); ) {
                                    updateExpVariable(((Ged125ExpCallVariable)iterator.next()));
                                }
                            }
                            run = new Runnable() {
                                public void run() {
                                    if (connectToResourceReq.stillActive()) {
                                        try {
                                            callback.connectToResource(connectToResourceReq);
                                        } catch (ServiceControlException e) {
                                            connectToResourceReq.reject(e);
                                        }
                                    }
                                }
                            };

                        } else if (msg instanceof Ged125TemporaryConnect) {
                            final Ged125TemporaryConnect cmsg = (Ged125TemporaryConnect)msg;
                            clearedEventCode = 6;
                            temporaryConnectReq = new TemporaryConnectRequestImpl(cmsg);
                            for (int index = 1; index <= 10; index++) {
                                updateVariable(index, cmsg.callVariable(index));
                            }
                            synchronized (expVariables) {
                                expVariables.clear();
                                if (cdc != null) { cdc.removeExpVariables(); }
                                for (Iterator iterator = cmsg.eccs(); iterator.hasNext(); ) {
                                    updateExpVariable(((Ged125ExpCallVariable)iterator.next()));
                                }
                            }
                            run = new Runnable() {
                                public void run() {
                                    if (temporaryConnectReq.stillActive()) {
                                        try {
                                            callback.temporaryConnect(temporaryConnectReq);
                                        } catch (ServiceControlException e) {
                                            temporaryConnectReq.reject(e);
                                        }
                                    }
                                }
                            };

                        } else if (msg instanceof Ged125Release) {
                            Ged125Release rmsg = (Ged125Release)msg;
                            clearedEventCode = 6;
                            final ReleaseRequestImpl req =
                                new ReleaseRequestImpl(rmsg);

                            run = new Runnable() {
                                public void run() {
                                    if (req.stillActive()) {
                                        try {
                                            callback.release(req);
                                        } catch (ServiceControlException e) {
                                            req.reject(e);
                                        }
                                    }
                                }
                            };

                        } else if (msg instanceof Ged125DialogueFailureEvent) {
                            // A dialogue failure from the peer aborts the call. abortCall returns
                            // the work to run after the lock is released.
                            run = abortCall(false);

                        } else {
                            // Any other message type is answered with dialogue failure event 12.
                            log.log("UNEXPECTED_ICM_MSG",
                                    new Object [] { msg, id, getMediaId() });
                            dialogueFailureEvent(msg, 12);
                        }
                    }
                    // This runs outside the synchronized block on purpose. See where run is
                    // declared above.
                    if (run != null) { run.run(); }
                }
            });
        }

        public void delivered() {
            checkInitialized(false);
            if (log.isEnabled(DEBUG)) {
                log.debug("ServiceControlCall.delivered() Call id=" +
                          id + ",Media id=" + getMediaId());
            }
        }

        public void originated() {
            checkInitialized(false);
            if (log.isEnabled(DEBUG)) {
                log.debug("ServiceControlCall.originated():  Call id=" + id +
                          ",Media id=" + getMediaId());
            }
            // Outbound calls are refused after the initialization check. This method always
            // throws.
            throw new IllegalStateException("outbound calls are not supported");
        }

        public synchronized void diverted(Service service) {
            checkInitialized(true);
            checkCleared();

            if (log.isEnabled(DEBUG)) {
                log.debug("ServiceControlCall.diverted(): Service id=" +
                          service.getId() + ",Call id=" + id +
                          ",Media id=" + getMediaId());
            }
            // The initialization and cleared checks run first, so their exceptions take precedence
            // over this one.
            throw new IllegalStateException("diverting services is not supported");
        }

        public final boolean isPreRouted() { return preRouted; }
        /**
         * The callback can be set only once and never to null. After that the call is marked
         * initialized and inbound and registered with its service and trunk before the dialogue
         * starts.
         */
        public synchronized void setCallback(ServiceControlCallback cb) {
            checkCallback(cb);
            callback = cb;

            initialized = true;
            inbound = true;
            service.addInboundCall(this);
            trunk.setInboundCall(this);
            if (log.isEnabled(DEBUG)) {
                log.debug("Callback initialized: Call id=" + id +
                          ",Media id=" + getMediaId());
            }

            // An abort that arrived before the callback was set is held in aborted and abortedLost
            // and replayed here. The dialogue then never starts.
            if (aborted) {
                aborted = false;
                abort(abortedLost);
            } else {
                // A pre-routed call asks for an instruction. Any other call starts as a new call.
                if (preRouted) {
                    requestInstruction();
                } else {
                    newCall();
                }
            }
        }

        /**
         * Causes 13 and 14 become dialogue failure events 10 and 15. Any other cause is reported
         * as an event with clearedEventCode and the cause. The finally block ends the performance
         * dialogue and calls done() even if reporting throws.
         */
        public synchronized void cleared(int cause) {
            if (log.isEnabled(DEBUG)) {
                log.debug("Cleared Entered" + cause);
            }
            try{
                super.cleared(cause);
                if (cause == 13) {
                    dialogueFailureEvent(null, 10);
                } else if (cause == 14) {
                    dialogueFailureEvent(null, 15);
                } else {
                    eventReport(clearedEventCode, Integer.valueOf(cause));
                }
            }finally {
                perfDlgCounters.done();
                done();
            }
        }

        public synchronized void answered() {
            checkInitialized(true);
            checkCleared();

            // Event 4 is reported before the pending connect request is told of the answer.
            eventReport(4, null);
            if (connectReq != null) { connectReq.answered(); }

            if (log.isEnabled(DEBUG)) {
                log.debug("ServiceControlCall.answered(): Call id=" + id +
                          ",Media id=" + getMediaId());
            }
        }

        /**
         * Rejects a null callback and a second assignment. Both cases are logged before the
         * exception is thrown.
         */
        private synchronized void checkCallback(ServiceControlCallback cb) {
            if (cb == null) {
                IllegalArgumentException e =
                    new IllegalArgumentException("invalid null service control callback");
                log.log("INVALID_CALLBACK", new Object[] { id, getMediaId(), e });
                throw e;
            } else if (callback != null) {
                IllegalStateException e =
                    new IllegalStateException("service control callback already assigned");
                log.log("CALLBACK_ALREADY_INIT", new Object[] { id, getMediaId(), e });
                throw e;
            }
        }
    }

}
