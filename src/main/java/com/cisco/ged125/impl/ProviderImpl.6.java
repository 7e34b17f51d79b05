package com.cisco.ged125.impl;

import com.cisco.call.CallDataContext;
import com.cisco.ged125.Call;
import com.cisco.ged125.CallDataConnector;
import com.cisco.ged125.ExtendedCall;
import com.cisco.ged125.Provider;
import com.cisco.ged125.Service;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.ged125.io.Ged125OutputStream;
import com.cisco.lang.TrackableObject;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Collections;
import com.cisco.util.TrackableArrayList;
import com.cisco.util.TrackableHashMap;
import com.cisco.util.TrackableMap;
import com.cisco.wf.subsystems.ged125.SubsystemGED125;
import java.util.Map;
import java.util.WeakHashMap;

public class ProviderImpl
    implements Provider, Ged125MessageConstants, LogLevels, LogRealTimeFailures, Mnemonics {

    /**
     * The log
     */
    private final Log log;

    /**
     * Call data connectors, keyed weakly by call.
     */
    private volatile Map connectors = Collections.synchronizedMap(new WeakHashMap(100));

    /**
     * The abstract implementation of the Call interface.
     */
    abstract class CallImpl
        implements Call {

        /**
         * Call Id.
         */
        protected final Integer id;

        /**
         * Call initialization flag.
         */
        protected boolean initialized = false;

        /**
         * Call cleared flag.
         */
        protected boolean cleared = false;

        /**
         * Call done flag.
         */
        protected boolean done = false;

        /**
         * Expanded call variables group.
         */
        protected volatile TrackableMap expVariables =
            Collections.synchronizedTrackableMap(new TrackableHashMap(16));

        /**
         * Marks this call as cleared.
         *
         * @param cause clearing cause.
         *
         * @throws IllegalArgumentException if
         * the cause is invalid.
         * @throws IllegalStateException if
         * the call has been cleared already.
         */
        public synchronized void cleared(int cause) {

            // The cleared state is checked before the cause, so a second clear fails with
            // IllegalStateException even when the cause is also invalid.
            checkCleared();
            checkCause(cause);

            if (log.isEnabled(DEBUG)) {
                log.debug("Call.cleared(" + CAUSE.toString(cause) +
                          "): Call id=" + id + ",Media id=" + getMediaId());
            }

            // The flag is set only after both checks pass, so an invalid cause leaves the call
            // uncleared.
            cleared = true;
        }

        /**
         * Removes this call's connector and call data context,
         * and wakes a thread waiting for a call transfer.
         */
        public void cleanup() {
            // The connector is removed from the map whether or not a media id exists. Later
            // lookups for this call then find nothing, even when the context removal and wake-up
            // below are skipped.
            CallDataConnector cdc = (CallDataConnector)connectors.remove(this);
            Object mediaId = getMediaId();
            // The call data context is removed, and a waiter woken, only when both a connector and
            // a media id are present. Otherwise the only effect is a debug message.
            if (cdc != null && mediaId != null) {
                cdc.removeCallDataContext(mediaId.toString());
                if (log.isEnabled(DEBUG)) {
                    log.debug("Call.cleanup:  after removeCallDataContext Call id=" + id + ",Media id=" + mediaId.toString());
                }
                synchronized(SubsystemGED125.instance().callTransferred) {
                    if (log.isEnabled(DEBUG)) {
                        log.debug("Notifying transferred event for contactid " + id);
                    }
                    // notify wakes at most one thread waiting on callTransferred, not all of them.
                    // It must be called while holding that object's monitor, which the enclosing
                    // synchronized block provides; otherwise it throws
                    // IllegalMonitorStateException.
                    SubsystemGED125.instance().callTransferred.notify();
                }
            } else {
                if (log.isEnabled(DEBUG)) {
                    log.debug("Call.cleanup() : CallDataConnector or media Id is null.  Call id=" + id);
                }
            }
        }

        /**
         * Marks this call as done and schedules its
         * removal from the provider, only once.
         */
        protected synchronized void done() {
            // This guard makes repeated calls harmless. The removal is scheduled at most once per
            // call, since the method is synchronized and the flag is never reset here.
            if (!done) {

                if (log.isEnabled(DEBUG)) {
                    log.debug("Call.done(): Call id=" + id +
                              ",Media id=" + getMediaId());
                }

                execute("_DONE",

                        new Runnable() {
                            public void run() {
                                removeCall(CallImpl.this);
                            }
                        });

                // The flag is set only after execute returns. If execute throws, done stays false
                // and a later call may schedule the removal again.
                done = true;
            }
        }

        /**
         * Diverting to another service is not supported;
         * always fails after checking the call state.
         *
         * @param service the service to divert the call to.
         *
         * @throws IllegalStateException always; also if
         * the call has not been initialized or has been
         * cleared already.
         */
        public synchronized void diverted(Service service) {

            // Both state checks run first, so an uninitialized or cleared call fails with their
            // messages. A valid call then always reaches the unconditional throw.
            checkInitialized(true);
            checkCleared();

            if (log.isEnabled(DEBUG)) {
                log.debug("Call.diverted(): Service id=" + service.getId() +
                          ",Call id=" + id + ",Media id=" + getMediaId());
            }

            throw new IllegalStateException("diverting services is not supported");
        }

        /**
         * Checks the call initialization status.
         *
         * @param initialized the call status:
         * initialized ("true") or not ("false").
         *
         * @throws IllegalStateException if
         * the actual call status differs from the expected one.
         */
        protected synchronized void checkInitialized(boolean initialized) {
            // Passing false lets a setter run only before initialization. Passing true lets an
            // operation run only after it.
            if (this.initialized != initialized) {
                // The message reads "not " when initialization was expected but has not happened,
                // and "already initialized" in the reverse case. The log key is chosen the same
                // way.
                Exception e = new IllegalStateException(initialized ? "not " : "already initialized");
                log.log((initialized ? "CALL_NOT_INIT" : "CALL_ALREADY_INIT"), new Object[] {id, getMediaId(), e});
                throw (IllegalStateException)e;
            }
        }

        /**
         * Checks the call cleared status.
         *
         * @throws IllegalStateException if
         * the call status is "cleared".
         */
        protected synchronized void checkCleared() {
            // Unlike the other checks, this one throws without writing a log entry.
            if (cleared) {
                String msg = "already cleared";
                throw new IllegalStateException(msg);
            }
        }

        /**
         * Checks the call variable index.
         *
         * @param index the index of the variable.
         *
         * @return the call variable index number.
         *
         * @throws IllegalArgumentException if
         * the call variable index is invalid.
         */
        protected int checkVariableIndex(int index) {
            // Valid indexes are 1 through 10 inclusive. For example, 0 and 11 are rejected.
            if (index >= 1 && index <= 10) {
                return index;
            }
            Exception e = new IllegalArgumentException("invalid call variable index #" + index);
            log.log("INVALID_VAR_ID", new Object[] {Integer.valueOf(index), id, getMediaId(), e});
            throw (IllegalArgumentException)e;
        }

        /**
         * Checks the call variable value.
         *
         * @param index the index of the variable.
         * @param value the value of the variable.
         *
         * @return the call variable value.
         *
         * @throws IllegalArgumentException if
         * the call variable value is not applicable
         * to the given variable.
         */
        protected String checkVariableValue(int index, String value) {
            if (value != null) {
                // Up to 40 characters are allowed. A 40-character value passes and a 41-character
                // one throws. Length counts UTF-16 chars, not bytes.
                if (value.length() > 40) {
                    Exception e = new IllegalArgumentException
                        ("invalid value \"" + value + "\" for call variable #" + index);
                    log.log
                        ("INVALID_VAR_LENGTH", new Object[] {Integer.valueOf(index), value, Integer.valueOf(value.length()), id, getMediaId(), e});
                    throw (IllegalArgumentException)e;
                }
            }
            else {
                // A null value is normalized to an empty string, so callers never receive null
                // back.
                value = "";
            }
            return value;
        }

        /**
         * Checks the expanded call variable name.
         *
         * @param name the name of the expanded variable.
         * @param scalar the type of the variable:
         * regular ("true") or array ("false").
         *
         * @return the current value of the expanded variable,
         * or "null" if it has none.
         *
         * @throws IllegalArgumentException if
         * the name is not applicable to the given variable.
         */
        protected Object checkExpVariableName(String name, boolean scalar) {

            // The name is registered before its current value is read, so the registration happens
            // even when the type check below throws.
            registerExpCallVariable(name);

            Object o = expVariables.get(name);

            // The type is inferred from the stored value: a TrackableArrayList means array and a
            // String means scalar. A missing value (null) or any other type passes both checks and
            // is returned unchanged.
            if (o instanceof TrackableArrayList) {
                if (scalar) {
                    Exception e = new IllegalArgumentException
                        ("invalid type \"array\" for expanded call variable #" + name);
                    log.log
                        ("INVALID_ECC_TYPE", new Object[] {name, "array", id, getMediaId(), e});
                    throw (IllegalArgumentException)e;
                }
            }
            else if (o instanceof String) {
                if (!scalar) {
                    Exception e = new IllegalArgumentException
                        ("invalid type \"scalar\" for expanded call variable #" + name);
                    log.log
                        ("INVALID_ECC_TYPE", new Object[] {name, "scalar", id, getMediaId(), e});
                    throw (IllegalArgumentException)e;
                }
            }

            return o;
        }

        /**
         * Checks the expanded call variable index.
         *
         * @param name the name of the expanded variable.
         * @param index the index of the variable.
         *
         * @return the expanded call variable index/dimension.
         *
         * @throws IllegalArgumentException if
         * the index is invalid.
         */
        protected int checkExpVariableIndex(String name, int index) {

            // The upper bound can never fail for an int, so in practice only negative indexes are
            // rejected. For example, 0 and Integer.MAX_VALUE both pass, and -1 throws.
            if (index >= 0 && index <= Integer.MAX_VALUE) {
                return index;
            }

            Exception e = new IllegalArgumentException
                ("invalid index \"" + index + "\" for expanded call variable #" + name);
            log.log
                ("INVALID_ECC_ID", new Object[] {name, Integer.valueOf(index), id, getMediaId(), e});
            throw (IllegalArgumentException)e;
        }

        /**
         * Checks the scalar expanded call variable value.
         *
         * @param name the name of the expanded variable.
         * @param value the value of the expanded variable.
         *
         * @return the expanded call variable value.
         *
         * @throws IllegalArgumentException if
         * the variable value is not applicable
         * to the given variable.
         */
        protected String checkExpVariableValue(String name, String value) {
            if (value != null) {
                // A scalar expanded variable allows up to 210 characters. A null value becomes an
                // empty string.
                if (value.length() > 210) {
                    Exception e = new IllegalArgumentException
                        ("invalid value \"" + value + "\" for expanded call variable #" + name);
                    log.log
                        ("INVALID_ECC_LENGTH", new Object[] {name, value, Integer.valueOf(value.length()), id, getMediaId(), e});
                    throw (IllegalArgumentException)e;
                }
            }
            else {
                value = "";
            }
            return value;
        }

        /**
         * Checks the array expanded call variable value.
         *
         * @param name the name of the expanded variable.
         * @param index the index/dimension of the expanded variable.
         * @param value the value of the expanded variable.
         *
         * @return the expanded call variable value.
         *
         * @throws IllegalArgumentException if
         * the variable value is not applicable
         * to the given variable.
         */
        protected String checkExpVarArrayValue(String name, int index, String value) {
            if (value != null) {
                // Each array element has the same 210-character limit as a scalar value. The index
                // is used only in the message and the log entry.
                if (value.length() > 210) {
                    Exception e = new IllegalArgumentException
                        ("invalid value \"" + value + "\" for " +
                         "expanded call variable #" + name + "[" + index + "]");
                    log.log
                        ("INVALID_ECC_ARRAY_LENGTH", new Object[] {name, Integer.valueOf(index), value, Integer.valueOf(value.length()), id, getMediaId(), e});
                    throw (IllegalArgumentException)e;
                }
            }
            else {
                value = "";
            }
            return value;
        }

        /**
         * Checks the clearing cause.
         *
         * @param cause the clearing cause.
         *
         * @throws IllegalArgumentException if
         * the clearing cause is invalid.
         */
        protected void checkCause(int cause) {
            // Valid causes are 1 through 14 inclusive. Anything else is logged and rejected.
            if (cause >= 1 && cause <= 14) {
                return;
            }
            Exception e = new IllegalArgumentException("invalid clearing cause: " + cause);
            log.log("INVALID_CAUSE", new Object[]{Integer.valueOf(cause), id, getMediaId(), e});
            throw (IllegalArgumentException)e;
        }

    }

    /**
     * The abstract implementation of the Call interface
     * that also implements the ExtendedCall interface.
     */
    abstract class ExtendedCallImpl
        extends CallImpl
        implements ExtendedCall {

        /**
         * The dialed number.
         */
        protected String dn = null;

        /**
         * The called number.
         */
        protected String cn = null;

        /**
         * The caller-entered digits.
         */
        protected TrackableObject ced =
            new TrackableObject();

        /**
         * The correlation Id.
         */
        protected String corrId = null;

        ExtendedCallImpl() {
        }

        /**
         * Creates a new call over the given trunk
         * and service.
         *
         * @param id the call Id number.
         * @param trunk the trunk.
         * @param service the service.
         * @param out the output stream for messages.
         */
        ExtendedCallImpl(Integer id, TrunkGroupImpl.TrunkImpl trunk,
                         ServiceImpl service, Ged125OutputStream out) {
            super(id, trunk, service, out);
        }

        /**
         * Sets the dialed number associated with this call.
         * Allowed only before the call is initialized.
         *
         * @param dn the dialed number.
         */
        public synchronized void setDialedNumber(String dn) {
            // The dialed number can be set only before initialization. Afterwards checkInitialized
            // throws IllegalStateException and the field keeps its value.
            checkInitialized(false);
            this.dn = dn;
            if (log.isEnabled(DEBUG)) {
                log.debug("Call.setDialedNumber(" + dn +
                          "): Call id=" + id + ",Media id=" + getMediaId());
            }
        }

        /**
         * Returns the dialed number associated with this call.
         *
         * @return the dialed number.
         */
        public String getDialedNumber() {
            return dn;
        }

        /**
         * Sets the called number associated with this call.
         * Allowed only before the call is initialized.
         *
         * @param cn the called number.
         */
        public synchronized void setCalledNumber(String cn) {
            // The same rule applies to the called number as to the dialed number. It is fixed once
            // the call is initialized.
            checkInitialized(false);
            this.cn = cn;
            if (log.isEnabled(DEBUG)) {
                log.debug("Call.setCalledNumber(" + cn +
                          "): Call id=" + id + ",Media id=" + getMediaId());
            }
        }

        /**
         * Returns the called number associated with
         * this call.
         *
         * @return the called number.
         */
        public String getCalledNumber() {
            return cn;
        }

        /**
         * Sets the caller-entered digits (CED).
         *
         * @param ced caller-entered digits.
         */
        public synchronized void setCED(String ced) {

            // Validation runs before the connector is touched, so an over-long value changes
            // nothing. A null value passes this check and is forwarded as is.
            checkCED(ced);
            // The validated digits go to the connector, not to the ced field that getCED reads. If
            // there is no connector, the value is dropped and only a debug line records it.
            CallDataConnector cdc = getConnector(this);
            if (cdc != null) {
                cdc.setContextCED(ced);
                if (log.isEnabled(DEBUG)) {
                    log.debug("Call.setCED(" + ced + "): Call id=" + id + ",Media id=" + getMediaId());
                }
            }
            else {
                if (log.isEnabled(DEBUG)) {
                    log.debug("Call.setCED(" + ced + "): call data connector not found Call id=" + id + ",Media id=" + getMediaId());
                }
            }
        }

        /**
         * Updates the caller-entered digits held by this
         * call's connector, if there is one. Does nothing
         * for a null value.
         *
         * @param ced caller-entered digits.
         */
        protected synchronized void updateCED(String ced)
        {
            // A null value is ignored here. Unlike setCED, no length check is applied before the
            // connector is updated.
            if (ced == null) return;

            CallDataConnector cdc = getConnector(this);
            if (cdc != null) {
                cdc.updateContextCED(ced);
                if (log.isEnabled(DEBUG)) {
                    log.debug("Call.updateCED(" + ced + "): Call id=" + id + ",Media id=" + getMediaId());
                }
            } else if (log.isEnabled(DEBUG)) {
                log.debug("Call.updateCED(" + ced + "): call data connector not found Call id=" + id + ",Media id=" + getMediaId());
            }
        }

        /**
         * Returns the caller-entered digits.
         *
         * @return caller-entered digits.
         */
        public String getCED() {
            return (String)ced.getObject();
        }

        /**
         * Retrieves the modified CED, if any.
         *
         * @return the modified CED,
         * otherwise "null".
         */
        String getModifiedCED() {
            // The modified check and the read are made while holding ced's monitor, so the
            // returned value belongs to the same state that was tested.
            synchronized (ced) {
                if (ced.isModified()) {
                    return (String)ced.getObject();
                }
            }
            return null;
        }

        /**
         * Sets the correlation ID.
         * Allowed only before the call is initialized.
         *
         * @param corrId correlation Id.
         */
        public synchronized void setCorrelationId(String corrId) {
            // The correlation id can likewise change only before initialization.
            checkInitialized(false);
            this.corrId = corrId;
            if (log.isEnabled(DEBUG)) {
                log.debug("Call.setCorrelationId(" + corrId + "): Call id=" + id +
                          ",Media id=" + getMediaId());
            }
        }

        /**
         * Returns the correlation ID.
         *
         * @return correlation Id associated with this call.
         */
        public String getCorrelationId() {
            return corrId;
        }

        /**
         * Check the CED for validity.
         *
         * @param ced caller-entered digits.
         *
         * @throws IllegalArgumentException if CED length is invalid.
         */
        protected void checkCED(String ced) {
            if (ced != null) {
                // Caller-entered digits allow up to 40 characters. A null value is accepted
                // without logging.
                if (ced.length() > 40) {
                    Exception e = new IllegalArgumentException("invalid caller-entered digits: " + ced);
                    log.log("INVALID_CED_LENGTH", new Object[]{ced, Integer.valueOf(ced.length()), id, getMediaId(), e});
                    throw (IllegalArgumentException)e;
                }
            }
        }

        CallDataConnector setConnector(CallDataContext context) {
            ConnectorImpl connector = new ConnectorImpl(context);
            // This replaces any connector already stored for this call. The map holds the call
            // only weakly, so the entry can vanish once the call is no longer referenced
            // elsewhere.
            connectors.put(this, connector);
            return connector;
        }
    }

}
