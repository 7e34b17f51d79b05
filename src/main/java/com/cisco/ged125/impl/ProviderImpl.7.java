package com.cisco.ged125.impl;

import com.cisco.call.CallDataConstants;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.ged125.CallDataConnector;
import com.cisco.ged125.CallRoutingCall;
import com.cisco.ged125.ExtendedCall;
import com.cisco.ged125.MicroappContext;
import com.cisco.ged125.Provider;
import com.cisco.ged125.Route;
import com.cisco.ged125.RouteException;
import com.cisco.ged125.ServiceControlCall;
import com.cisco.ged125.ServiceControlCallback;
import com.cisco.ged125.ServiceControlException;
import com.cisco.ged125.ServiceTimeoutException;
import com.cisco.ged125.UnspecifiedRoutingFailureException;
import com.cisco.ged125.UnspecifiedServiceFailureException;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.ged125.io.Ged125OutputStream;
import com.cisco.lang.TrackableObject;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.TrackableArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProviderImpl implements Provider, Ged125MessageConstants, LogLevels, LogRealTimeFailures, Mnemonics {

    private final Log log;
    /**
     * These counters are provider-wide. Each ServiceControlCallImpl creates its own dialogue from
     * them.
     */
    private final PerfDialogueCounter perfDlgCounters = new PerfDialogueCounter();

    /**
     * The ExtendedCallImpl class contains the methods related to the ExtendedCall interface.
     */
    abstract class ExtendedCallImpl extends CallImpl implements ExtendedCall {
        /**
         * Also serves as the lock for its own value and modified flag.
         */
        protected TrackableObject ced = new TrackableObject();

        /**
         * The ConnectorImpl class is the implementation of the CallDataConnector interface.
         */
        private class ConnectorImpl implements CallDataConnector, CallDataConstants {
            /**
             * Volatile so that a context switched by setCallDataContext is seen by the context
             * methods on other threads.
             */
            private volatile CallDataContext context;

            ConnectorImpl(CallDataContext context) {
                // Rejecting null here lets every context method use the field without a null
                // check.
                if (context == null) {
                    throw new IllegalArgumentException("context argument is null");
                }
                this.context = context;
            } //  End of constructor ConnectorImpl

            public void setCallDataContext (CallDataContext context) {
                // A null argument keeps the current context instead of clearing it.
                if (context != null) {
                    this.context = context;
                }
                if (log.isEnabled(DEBUG)) 
                    log.debug("CallDataConnector.setCallDataContext(" + context + "): Call id=" +
                              getId() + ",Media id=" + getMediaId());
            } //  End of setCallDataContext

            /**
             * Removes the entry keyed by implId from the shared map, not this connector's own
             * context. Any exception is caught and only logged at debug level, so callers never
             * see a failure.
             */
            public void removeCallDataContext (String implId){
                CallDataContextMap contextMap = CallDataContextMap.instance();
                try {             
                    if (contextMap != null) {
                        contextMap.remove(implId); 
                        if (log.isEnabled(DEBUG)) 
                            log.debug("CallDataConnector.removeCallDataContext(" + context +
                                      "): Call id=" + getId() + ",Media id=" + implId);
                    }
                } catch (IllegalArgumentException e) {
                    if (log.isEnabled(DEBUG))
                        log.debug("CallDataConnector.removeCallDataContext failed : Media Id is null");
                } catch (Exception e) {
                    if (log.isEnabled(DEBUG))
                        log.debug("CallDataConnector.removeCallDataContext failed : " + e);
                }
            }//  End of removeCallDataContext

            public void setContextANI(String ani) {
                // Context slot 2 holds the ANI and slot 3 the CED. Call variables start at slot 4.
                context.setVariable(2, ani);
                if (log.isEnabled(DEBUG)) 
                    log.debug("CallDataConnector.setContextANI(" + ani + "): Call id=" + getId() + ",Media id=" + getMediaId());
            } //  End of setContextANI

            public void updateContextANI(String ani) {
                context.updateVariable(2, ani);
                if (log.isEnabled(DEBUG)) 
                    log.debug("CallDataConnector.updateContextANI(" + ani + "): Call id=" + getId() + ",Media id=" + getMediaId());
            } //  End of updateContextANI

            public void setANI(String ani) {
                // Takes the call's lock so that the initialized check and the write happen
                // together. ani must be non-null, since its length is read before anything else.
                synchronized (ExtendedCallImpl.this) {
                    if (initialized) {
                        if (log.isEnabled(DEBUG)) 
                            log.debug("CallDataConnector.setANI(" + ani + "): already initialized. Ignored.");
                    } else {
                        // Only the first 40 characters are kept. A 55-character ANI is logged and
                        // stored as characters 0 to 39.
                        if (ani.length() > 40) {
                            log.log("TRUNCATING_ANI", new Object [] {ani,id,getMediaId()});
                            ExtendedCallImpl.this.ani = ani.substring(0, 40);
                        } else {
                            ExtendedCallImpl.this.ani = ani;
                        }
                        if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.setANI(" + ani + "): Call id=" + getId() + ",Media id=" + getMediaId());
                    }
                }
            } //  End of setANI

            /**
             * Unlike setANI, this ignores the initialized flag and does not truncate. A null ani
             * leaves the stored value unchanged.
             */
            public void updateANI(String ani) {
                synchronized (ExtendedCallImpl.this) {
                    if (ani != null) {
                        ExtendedCallImpl.this.ani = ani;
                    }
                    if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.updateANI(" + ani + "): Call id=" + getId() + ",Media id=" + getMediaId());
                }
            } //  End of updateANI

            public void setContextCED(String ced) {
                context.setVariable(3, ced);
                if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.setContextCED(" + ced + "): Call id=" + getId() + ",Media id=" + getMediaId());
            } //  End of setContextCED

            public void updateContextCED(String ced) {
                context.updateVariable(3, ced);
                if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.updateContextCED(" + ced + "): Call id=" + getId() + ",Media id=" + getMediaId());
            } //  End of updateContextCED

            public void setCED(String ced) {
                // Lock order is the call first, then the ced object. updateCED uses the same
                // order.
                synchronized (ExtendedCallImpl.this) {
                    checkCED(ced);
                    synchronized (ExtendedCallImpl.this.ced) {
                        ExtendedCallImpl.this.ced.setObject(ced);
                        ExtendedCallImpl.this.ced.setModified(true);
                    }
                    if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.setCED(" + ced + "): Call id=" + getId() + ",Media id=" + getMediaId());
                }
            }

            /**
             * A null ced is a no-op. No checkCED validation runs on this path.
             */
            public void updateCED(String ced) {
                synchronized (ExtendedCallImpl.this) {
                    if (ced != null) {
                        synchronized (ExtendedCallImpl.this.ced) {
                            ExtendedCallImpl.this.ced.setObject(ced);
                            ExtendedCallImpl.this.ced.setModified(true);
                        }
                        if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.updateCED(" + ced + "): Call id=" + getId() + ",Media id=" + getMediaId());
                    }
                }
            } //  End of updateCED

            // call variable 1 is stored at context slot 4
            public void setContextCallVariable(int index, String value) {
                // Call variable indexes are 1-based and map straight onto context slots: index 1
                // goes to slot 4 and index 5 to slot 8. Any other index is passed through
                // unchecked.
                context.setVariable((4 - 1) + index, value);
                if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.setContextCallVariable(" + index + "," + value + "): Call id=" + getId() + ",Media id=" + getMediaId());
            } //  End of setContextCallVariable

            public void updateContextCallVariable(int index, String value) {
                context.updateVariable((4 - 1) + index, value);
                if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.updateContextCallVariable(" + index + "," + value + "): Call id=" + getId() + ",Media id=" + getMediaId());
            } //  End of updateContextCallVariable
            public void setCallVariable(int index, String value) {
                // Lock order is the call, then variables. The index and value are validated before
                // anything is stored, so a rejected call leaves variables unchanged.
                synchronized (ExtendedCallImpl.this) {
                    synchronized (variables) {
                        variables.set(checkVariableIndex(index),
                                      checkVariableValue(index, value));
                        variables.setModified(index, true);
                    }
                    if (log.isEnabled(DEBUG)) {
                        log.debug("CallDataConnector.setCallVariable(" + index + "," + value + "): Call id=" + 
                                         getId() + ",Media id=" + getMediaId());
                        log.debug(": CallDataConnector.setCallVariable, Value of variables" + variables);
                    }
                }
            }//  End of setCallVariable

            /**
             * Skips index and value validation, and a null value changes nothing.
             */
            public void updateCallVariable(int index, String value) {
                synchronized (ExtendedCallImpl.this) {
                    if (value != null) {
                        synchronized (variables) {
                            variables.set(index, value);
                            variables.setModified(index, true);
                        }
                        if (log.isEnabled(DEBUG)) {
                            log.debug("CallDataConnector.updateCallVariable(" + index + "," + value + "): Call id=" + 
                                             getId() + ",Media id=" + getMediaId());
                            log.debug("CallDataConnector.setCallVariable, Value of variables" + variables);
                        }
                    }
                }
            }//  End of updateCallVariable

            public void setContextExpVariable(String name, String value) {
                context.setExpVariable(name, value);
                if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.setContextExpVariable(" + name + "," + value + "): Call id=" + getId() + ",Media id=" + getMediaId());
            } //  End of setContextExpVariable

            public void updateContextExpVariable(String name, String value) {
                context.updateExpVariable(name, value);
                if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.updateContextExpVariable(" + name + "," + value + "): Call id=" + getId() + ",Media id=" + getMediaId());
            } //  End of updateContextExpVariable
            public void setExpVariable(String name, String value) {
                synchronized (ExtendedCallImpl.this) {
                    // The name and value checks run inside both locks, so the check and the put
                    // cannot interleave with another writer.
                    synchronized (expVariables) {
                        checkExpVariableName(name,true);    // should be String object
                        checkExpVariableValue(name, value); // should be String object
                        expVariables.put(name, value);
                        expVariables.setModified(name, true);
                        if (log.isEnabled(DEBUG)){
                            log.debug("CallDataConnector.setExpVariable(" + name + "," + value + "): Call id=" + getId() + ",Media id=" + getMediaId());
                        }
                    }
                }
            }//  End of setExpVariable

            public void updateExpVariable(String name, String value) {
                synchronized (ExtendedCallImpl.this) {
                    if (value != null) {
                        synchronized (expVariables) {
                            expVariables.put(name, value);
                            expVariables.setModified(name, true);
                            if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.updateExpVariable(" + name + "," + value + "): Call id=" + getId() + ",Media id=" + getMediaId());
                        }
                    }
                }
            }//  End of updateExpVariable

            public void setContextExpVariable(String name, int index, String value) {
                context.setExpVariable(name, index, value);
                if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.setContextExpVariable(" + name + "," + index + "," + value + "): Call id=" + getId() + ",Media id=" + getMediaId());
            }//  End of setContextExpVariable

            public void updateContextExpVariable(String name, int index, String value) {
                context.updateExpVariable(name, index, value);
                if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.updateContextExpVariable(" + name + "," + index + "," + value + "): Call id=" + getId() + ",Media id=" + getMediaId());
            }//  End of updateContextExpVariable

            public void setExpVariable(String name, int index, String value) {
                synchronized (ExtendedCallImpl.this) {
                    synchronized (expVariables) {
                        Object o = checkExpVariableName(name,false); // Should be TrackableArrayList object
                        checkExpVariableIndex(name, index);
                        checkExpVarArrayValue(name, index, value);
                        TrackableArrayList list;
                        if (o instanceof TrackableArrayList) {
                            list = (TrackableArrayList)o;
                        } else {
                            // A new list gets a capacity of at least 10 (index 3 gives 10, index
                            // 25 gives 25). setSize then grows it to index + 1, for example size
                            // 26 for index 25, so that set(index) stays in range.
                            list = new TrackableArrayList(index<10 ? 10 : index);
                            expVariables.put(name, list);
                        }
                        // setSize must run before set(), because set() only replaces an existing
                        // element.
                        setSize(list, index + 1);       
                        list.set(index, value);
                        list.setModified(index, true);
                        // Both the element and the map entry are flagged modified, so the change
                        // is seen at either level.
                        expVariables.setModified(name, true);
                        if (log.isEnabled(DEBUG)) 
                            log.debug("CallDataConnector.setExpVariable(" + name + "," + index + "," + 
                                            value + "): Call id=" + getId() +  ",Media id=" + getMediaId());
                    }
                }
            }//  End of setExpVariable

            public void updateExpVariable(String name, int index, String value) {
                synchronized (ExtendedCallImpl.this) {
                    if (value != null) {
                        synchronized (expVariables) {
                            // Unlike setExpVariable, no name, index or value checks run here. An
                            // existing entry that is not a list is replaced by a new list.
                            Object o = expVariables.get(name);
                            TrackableArrayList list;
                            if (o instanceof TrackableArrayList) {
                                list = (TrackableArrayList)o;
                            } else {
                                list = new TrackableArrayList(index<10 ? 10 : index);
                                expVariables.put(name, list);
                            }
                            setSize(list, index+1);
                            list.set(index, value);
                            list.setModified(index, true);
                            expVariables.setModified(name, true);
                            if (log.isEnabled(DEBUG)) 
                                log.debug("CallDataConnector.updateExpVariable(" + name + "," + index + "," + 
                                                 value + "): Call id=" + getId() +  ",Media id=" + getMediaId());
                        }
                    }
                }
            }//  End of updateExpVariable

            /**
             * Delegates entirely to the current context. The call's own expVariables are left
             * untouched.
             */
            public void removeExpVariables() {
                context.removeExpVariables();
            }

        } //  End of inner class ConnectorImpl


    } // End of Inner Abstract Class ExtendedCallImpl 

    /**
     * The CallRoutingCallImpl class is the implementation of the CallRoutingCall interface.
     */
    class CallRoutingCallImpl extends ExtendedCallImpl implements CallRoutingCall {

        private CallRoutingCallImpl() {
            super();
        }

        private CallRoutingCallImpl(Integer callId, TrunkGroupImpl.TrunkImpl trunk,
                                    ServiceImpl service, Ged125OutputStream out) {
            super(callId, trunk, service, out);
        }

        /**
         * done() runs in finally, so it still runs when super.cleared throws.
         */
        public synchronized void cleared(int reason) {
            try {
                super.cleared(reason);
            } finally {
                done();
            }
        }

        public final Route getRoute() throws RouteException, InterruptedException {
            return getRoute(0);
        }

        /**
         * The initialized and cleared checks run before the timeout check, so their exceptions
         * take precedence. A timeout of 0 comes from getRoute().
         */
        public Route getRoute(long timeout) throws RouteException, InterruptedException {
            checkInitialized(true);
            checkCleared();
            if (timeout < 0) {
                throw new IllegalArgumentException("invalid negative timeout: " + timeout);
            }
            throw new UnspecifiedRoutingFailureException("not supported yet");
        }
    } // End of Inner Class CallRoutingCallImpl

    /**
     * The ServiceControlCallImpl class is the implementation of the ServiceControlCall interface.
     */
    class ServiceControlCallImpl extends ExtendedCallImpl implements ServiceControlCall {
        private final boolean preRouted;
        private ServiceControlCallback callback = null;

        private int sendSeqNo = 1;
        private int receiveSeqNo = 1;

        private int clearedEventCode = 6;

        /**
         * Starts with a capacity of 8.
         */
        private final Map requests = new HashMap(8);
        private ConnectRequestImpl connectReq = null;
        private ConnectToResourceRequestImpl connectToResourceReq = null;
        private TemporaryConnectRequestImpl temporaryConnectReq = null;

        /**
         * Set only by the Runnable returned from abortCall.
         */
        private boolean abortedLost = false;
        private MicroappContext context = null;
        /**
         * This field shadows the provider-wide field of the same name. The provider's counters are
         * reached through ProviderImpl.this.
         */
        private final PerfDialogueCounter.Dialogue perfDlgCounters =
                ProviderImpl.this.perfDlgCounters.createDialogue();

        private ServiceControlCallImpl() {
            preRouted = false;
        }

        private ServiceControlCallImpl(Integer id, 
                                       TrunkGroupImpl.TrunkImpl trunk, 
                                       ServiceImpl service,
                                       boolean preRouted, 
                                       Ged125OutputStream out) {
            super( id, trunk, service, out);
            this.preRouted = preRouted;
        }

        /**
         * The trunk is released before the failure event is reported. A timeout reports 10, and
         * every other exception type reports 15.
         */
        public synchronized void abort(ServiceControlException which) {
            if ( trunk != null ) {
                trunk.clearCall(this);
            }
            if (which instanceof ServiceTimeoutException) {
                dialogueFailureEvent(null, 10);
            } else if (which instanceof UnspecifiedServiceFailureException) {
                dialogueFailureEvent(null, 15);
            } else {                                    // should never happen!
                dialogueFailureEvent(null, 15);
            }
        }

        /**
         * The trunk is released here and again inside abortCall. Returns true only when abortCall
         * produced a Runnable, which is then passed to execute.
         */
        protected synchronized boolean abort(boolean lost) {
            if ( trunk != null) {
                trunk.clearCall(this);
            }
            if (log.isEnabled(DEBUG)) {
                log.debug("ServiceControlCallImpl.abort(" + lost + "): Call id=" + id + ",Media id=" + getMediaId());
                log.debug("Trunk freed -- boolean abort(boolean lost) ");
            }
            final Runnable run = abortCall(lost);
            if (run != null) {
                execute("_ABORT:" + lost, run);
                if (log.isEnabled(DEBUG)) 
                    log.debug("ServiceControlCallImpl.abort(" + lost + ") - done(true): Call id=" + id + ",Media id=" + getMediaId());
                return true;
            } else {
                if (log.isEnabled(DEBUG)) 
                    log.debug("ServiceControlCallImpl.abort(" + lost + ") - done(false): Call id=" + id + ",Media id=" + getMediaId());
                return false;
            }
        }

        /**
         * A Runnable is built only when super.abort(lost) returns true. A null return means there
         * is nothing further to run.
         */
        protected synchronized Runnable abortCall(boolean lost) {
            if ( trunk != null ) {
                trunk.clearCall( this );
            }
            if (log.isEnabled(DEBUG)) {
                log.debug("ServiceControlCallImpl.abortCall(" + lost + "): Call id=" + id + ",Media id=" + getMediaId());
                log.debug("Trunk freed -- Runnable abortCall(final boolean lost) ");
            }
            if (super.abort(lost)) {
                if (log.isEnabled(DEBUG)) 
                    log.debug("ServiceControlCallImpl.abortCall(" + lost + ") - done(runnable): Call id=" + id + ",Media id=" + getMediaId());
                return new Runnable() {
                    public void run() {
                        // abortedLost is recorded even when no callback is set.
                        abortedLost = lost;
                        // The callback is read when the Runnable runs, not when it is created. A
                        // lost abort is counted only if a callback is present at that point.
                        if (callback != null) {
                            if (lost) {
                                perfDlgCounters.lost();
                            }
                            callback.abort();
                        }
                    }
                };
            } else {
                if (log.isEnabled(DEBUG)) 
                    log.debug("ServiceControlCallImpl.abortCall(" + lost + ") - done(null): Call id=" + id + ",Media id=" + getMediaId());
                return null;
            }
        }

    } // End of Inner Class ServiceControlCallImpl 
}
