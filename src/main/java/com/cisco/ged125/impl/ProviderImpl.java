/*
 * Serves the provider end of a peripheral session. An acceptor thread takes TCP connections and
 * hands each one to a session thread. The session thread reads messages, negotiates the open,
 * answers session requests and passes service control messages, by dialogue id, to the matching
 * call. Trunk groups, trunks, services, calls and expanded call variable names sit in
 * provider-wide maps that application code fills through the public methods. Each call runs its
 * work on its trunk's queue, reaches the application through a callback and numbers its replies.
 * Status changes are queued as reports on a shared executor, and a status thread sends the
 * peripheral status each minute.
 */
package com.cisco.ged125.impl;
import com.cisco.call.CallDataConstants;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.crs.icm.ICMPGHostConfig;
import com.cisco.executor.ClockDaemon;
import com.cisco.executor.Executor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.ged125.Call;
import com.cisco.ged125.CallDataConnector;
import com.cisco.ged125.CallRoutingCall;
import com.cisco.ged125.ConnectRequest;
import com.cisco.ged125.ConnectToResourceRequest;
import com.cisco.ged125.ExtendedCall;
import com.cisco.ged125.InvalidCallVariableException;
import com.cisco.ged125.InvalidExpCallVariableException;
import com.cisco.ged125.InvalidScriptException;
import com.cisco.ged125.MicroappCollectData;
import com.cisco.ged125.MicroappContext;
import com.cisco.ged125.MicroappException;
import com.cisco.ged125.MicroappMenu;
import com.cisco.ged125.MicroappPlay;
import com.cisco.ged125.MicroappRequest;
import com.cisco.ged125.NoIdleTrunksException;
import com.cisco.ged125.NotCancelledException;
import com.cisco.ged125.ProvEv;
import com.cisco.ged125.ProvInServiceEv;
import com.cisco.ged125.ProvObservationEndedEv;
import com.cisco.ged125.ProvOutOfServiceEv;
import com.cisco.ged125.Provider;
import com.cisco.ged125.ProviderObserver;
import com.cisco.ged125.ProviderUnavailableException;
import com.cisco.ged125.ReleaseRequest;
import com.cisco.ged125.RequestRefusedException;
import com.cisco.ged125.Route;
import com.cisco.ged125.RouteException;
import com.cisco.ged125.RouteNotAcceptedException;
import com.cisco.ged125.ScriptRequest;
import com.cisco.ged125.Service;
import com.cisco.ged125.ServiceControlCall;
import com.cisco.ged125.ServiceControlCallback;
import com.cisco.ged125.ServiceControlException;
import com.cisco.ged125.ServiceControlRequest;
import com.cisco.ged125.ServiceTimeoutException;
import com.cisco.ged125.TemporaryConnectRequest;
import com.cisco.ged125.Trunk;
import com.cisco.ged125.TrunkGroup;
import com.cisco.ged125.UnspecifiedRoutingFailureException;
import com.cisco.ged125.UnspecifiedServiceFailureException;
import com.cisco.ged125.io.Ged125Cancel;
import com.cisco.ged125.io.Ged125CloseConf;
import com.cisco.ged125.io.Ged125CloseReq;
import com.cisco.ged125.io.Ged125Connect;
import com.cisco.ged125.io.Ged125ConnectToResource;
import com.cisco.ged125.io.Ged125DialogueFailureConf;
import com.cisco.ged125.io.Ged125DialogueFailureEvent;
import com.cisco.ged125.io.Ged125EventReport;
import com.cisco.ged125.io.Ged125ExpCallVarArray;
import com.cisco.ged125.io.Ged125ExpCallVarName;
import com.cisco.ged125.io.Ged125ExpCallVarValue;
import com.cisco.ged125.io.Ged125ExpCallVariable;
import com.cisco.ged125.io.Ged125FailureConf;
import com.cisco.ged125.io.Ged125FailureEvent;
import com.cisco.ged125.io.Ged125HeartbeatConf;
import com.cisco.ged125.io.Ged125HeartbeatReq;
import com.cisco.ged125.io.Ged125InitDataReq;
import com.cisco.ged125.io.Ged125InitServiceCtrlConf;
import com.cisco.ged125.io.Ged125InitServiceCtrlData;
import com.cisco.ged125.io.Ged125InitServiceCtrlEnd;
import com.cisco.ged125.io.Ged125InitServiceCtrlReq;
import com.cisco.ged125.io.Ged125InitServiceCtrlService;
import com.cisco.ged125.io.Ged125InitServiceCtrlTrkgrp;
import com.cisco.ged125.io.Ged125InitServiceCtrlVRU;
import com.cisco.ged125.io.Ged125InputStream;
import com.cisco.ged125.io.Ged125InvokeMessage;
import com.cisco.ged125.io.Ged125MediaType;
import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.ged125.io.Ged125MicroappCollectData;
import com.cisco.ged125.io.Ged125MicroappContext;
import com.cisco.ged125.io.Ged125MicroappMenu;
import com.cisco.ged125.io.Ged125MicroappPlay;
import com.cisco.ged125.io.Ged125MicroappPlayContinue;
import com.cisco.ged125.io.Ged125MicroappRequest;
import com.cisco.ged125.io.Ged125MicroappResult;
import com.cisco.ged125.io.Ged125NewCall;
import com.cisco.ged125.io.Ged125OpenConf;
import com.cisco.ged125.io.Ged125OpenReq;
import com.cisco.ged125.io.Ged125OutputStream;
import com.cisco.ged125.io.Ged125PollReq;
import com.cisco.ged125.io.Ged125RegisterVariables;
import com.cisco.ged125.io.Ged125Release;
import com.cisco.ged125.io.Ged125RequestInstruction;
import com.cisco.ged125.io.Ged125ResourceConnected;
import com.cisco.ged125.io.Ged125RunScriptReq;
import com.cisco.ged125.io.Ged125RunScriptResult;
import com.cisco.ged125.io.Ged125ServiceControlInvokeMessage;
import com.cisco.ged125.io.Ged125ServiceControlMessage;
import com.cisco.ged125.io.Ged125ServiceStatus;
import com.cisco.ged125.io.Ged125TemporaryConnect;
import com.cisco.ged125.io.Ged125TimeSynchReq;
import com.cisco.ged125.io.Ged125TrkgrpStatus;
import com.cisco.ged125.io.Ged125TrunkStatus;
import com.cisco.ged125.io.Ged125VRUStatus;
import com.cisco.lang.TrackableObject;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Collections;
import com.cisco.util.CompoundIterator;
import com.cisco.util.SerializableIterator;
import com.cisco.util.TrackableArrayList;
import com.cisco.util.TrackableCollection;
import com.cisco.util.TrackableHashMap;
import com.cisco.util.TrackableList;
import com.cisco.util.TrackableMap;
import com.cisco.util.TrackableSet;
import com.cisco.wf.subsystems.ged125.CallLegsMap;
import com.cisco.wf.subsystems.ged125.SubsystemGED125;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default implementation of ICM Provider.
 */
public class ProviderImpl implements Provider, Ged125MessageConstants, LogLevels, LogRealTimeFailures, Mnemonics {

    /**
     * Initial capacity of the provider's call map and connector map, and of each service's three
     * call sets. It only sizes these collections; they grow past it when more calls are in
     * progress.
     */
    private static final int TYPICAL_NUM_CALLS = 100;
    /**
     * Markers for the A address of the host configuration, read by the acceptor. ALL admits a
     * connection from any address and NONE drops every connection. Any other value admits only a
     * peer whose address equals the configured A or B address.
     */
    private static final String ALL            = "ALL";
    private static final String NONE           = "NONE";

    /**
     * Orders the Integer keys of the trunk group and service maps numerically, so initialization
     * dumps walk groups and services in ascending id. It compares instead of subtracting, so ids
     * at opposite ends of the int range cannot overflow into a wrong sign. A key that is not an
     * Integer throws ClassCastException.
     */
    private static final Comparator INT_COMPARATOR = new Comparator() {
        public int compare(Object o1, Object o2) {
            int first = ((Integer)o1).intValue();
            int second = ((Integer)o2).intValue();
            return first < second ? -1 : (first == second ? 0 : 1);
        }
    };

    /**
     * Structured provider information. A new {@link Info} structure
     * is taken into use each time an ICM session is opened.
     * 
     * @see #info
     * @see #nextInfo
     */
    private static class Info implements Cloneable {
        /**
         * <i>true</i> iff the service control interface is enabled.
         */
        boolean scif  = false;
        /**
         * <i>true</i> iff the event data feed interface is enabled.
         */
        boolean edfif = false;
        /**
         * <i>true</i> iff trunk status information is reported.
         */
        boolean tsif  = false;
        /**
         * The start time of the Provider's statistics.
         */
        Date startOfDay = new Date();
        /**
         * Version negotiated with ICM.
         */
        int version = 0;

        /**
         * Compares only the three interface flags. startOfDay and the negotiated version take no
         * part, so Info objects from different sessions with the same flags count as equal.
         */
        public boolean equals(Info info) {
            return (scif==info.scif && edfif==info.edfif && tsif==info.tsif);
        }

        /**
         * A shallow copy: the clone refers to the same startOfDay Date object as the original
         * until one side is given a new Date, as clearStatistics does for nextInfo.
         */
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                // Cannot be reached because Info implements Cloneable. The checked exception
                // becomes an error so that clone needs no throws clause.
                throw new InternalError();
            }
        }
    }

    /**
     * Grows the list with unmodified null entries up to the given size.
     */
    private static void setSize(TrackableArrayList list, int size) {
        // Pads by appending nulls and clearing each new slot's modified mark, so padding is not
        // reported as a change. For example, growing a list of size 2 to 5 adds slots 2, 3 and 4,
        // all unmarked. A requested size at or below the current size changes nothing.
        int s = list.size();
        if ( size > s ) {
            while ( s != size ) {
                list.add(null);
                list.setModified(s++,false);
            }
        }
    }

    /**
     * The log
     */
    private final Log          log;            // logger
    /**
     * Provider name returned by getName and used in thread names and log records.
     */
    private final String       serviceName;    // provider name
    /**
     * Starts as the highest supported version, written as text. Each open request replaces it with
     * the version number the peer sent, whether the open is accepted or refused.
     */
    private String             version = String.valueOf(MAX_VERSION);             // provider version

    /**
     * True when the negotiated version's feature bits include microapp support. It is set during
     * open, and while it is false processSC refuses microapp requests with a failure confirmation
     * instead of handing them to the application.
     */
    private boolean            microapp = false;

    /**
     * Shared Facility daemons:
     */
    private final ClockDaemon  clockDaemon;    // clock daemon
    private final AcceptorThread acceptor;     // socket connection acceptor daemon
    private final SessionThread  session;      // communication session daemon
    /**
     * Registers the daily statistics task with clockDaemon when it is built, so it can only be
     * constructed once clockDaemon exists.
     */
    private final StatisticThread statistic;   // statistic tracking daemon
    /**
     * Synchronize {@link #info} and {@link #nextInfo}. 
     */
    private final Object infoLock = new Object();

    /**
     * Provider Facilities:
     */
    /**
     * The {@link Info} of the current session. When a session is opened
     * {@link #info} is set to {@link #nextInfo}.
     */
    private Info               info;           // current facilities configuration
    /**
     * Set only to true, when an open is accepted. Later session loss or close does not reset it,
     * so it tells whether any session was ever opened.
     */
    private boolean            wasActive= false;
    /**
     * When false, this side reports as non-primary. Trunks go out as out of service and services
     * as unavailable, both in the initialization data and in later status reports, and trunks held
     * by calls are marked for one more report when their call ends. setPrimary changes the flag
     * without sending anything.
     */
    private boolean            primary  = true;
    /**
     * The {@link Info} to be used by the next session. When a session is opened
     * it becomes {@link #info} and {@link #nextInfo} is replaced by a clone of it.
     * <br>
     * {@link #info} and {@link #nextInfo} must be accessed under {@link #infoLock}.
     */
    private Info               nextInfo;       // next facility configuration

    /**
     * Provider Entities:
     */
    /**
     * Trunk Groups. This TreeMap uses ICMs Integer trunk group 
     * identifiers as keys and {@link TrunkGroupImpl} group definition
     * wrappers as associated values.
     * 
     * @see #checkTrunkGroupId
     */
    private final Map          groups    = Collections.synchronizedSortedMap(new TreeMap(INT_COMPARATOR));
    /**
     * Service. This TreeMap uses ICMs Integer service identifiers 
     * as keys and {@link ServiceImpl} service definition
     * wrappers as associated values.
     * 
     * @see #checkServiceId
     */
    private final Map          services  = Collections.synchronizedSortedMap(new TreeMap(INT_COMPARATOR));
    /**
     * Expanded call variables. This TrackableList allows detecting changes
     * to the expanded call variables.
     */
    private final TrackableList eccVariables = Collections.synchronizedTrackableList(new TrackableArrayList(25));
    /**
     * Names waiting to be dropped from eccVariables. They keep their list index until the next
     * full registration removes them. Registering such a name again just takes it off this list.
     */
    private final List         delECCVariables = new ArrayList(25);
    /**
     * ICM Calls. This HashMap holds all calls in progress,
     * indexed by their Integer call identifier.
     * 
     * @see #checkCallId
     * @see #removeCall(CallImpl)
     */
    private final Map          calls     = Collections.synchronizedMap(new HashMap(TYPICAL_NUM_CALLS));
    /**
     * Registered observers. Compound steps such as check-then-add or copying to an array lock the
     * list itself, since each single call is synchronized but the sequence would not be.
     */
    private final List         observers = Collections.synchronizedList(new ArrayList(2));
    /**
     * Shared queue for observer events, trunk group and service status reports, variable
     * registration and resource connected messages. A task whose enqueue is interrupted is
     * dropped.
     */
    private final Executor     executor;       // callback executor

    /**
     * Call Associated Data Connectors:
     */
    /**
     * Call data connectors, keyed weakly by call.
     */
    private volatile Map       connectors = Collections.synchronizedMap(new WeakHashMap(TYPICAL_NUM_CALLS));

    /**
     * Session Output Streams:
     */
        /**
         * The output stream of the service control session, set once the
         * service control initialization has been sent.
         */
    private Ged125OutputStream scout = null;
    private final Ged125OutputStream edfout = null;

    /**
     * Performance Monitor:
     */
        /**
         * The current value of the operational status variable for the
         * Provider.
         * This value is not thread-synchronized, so it is not guaranteed 
         * to be updated when it is used.
         */
    private       int  operationalStatus;
    /**
     * Counts session outcomes: accepted and refused opens, and sessions lost, timed out, closed or
     * aborted.
     */
    private final PerfSessionCounter   perfSessionCounters = new PerfSessionCounter();
    /**
     * Handed to every new input and output stream so they can count the messages they read and
     * write.
     */
    private final PerfMessageCounter   perfMsgCounters     = new PerfMessageCounter();
    /**
     * Provider-wide dialogue counters. Each service control call creates its own dialogue entry
     * from them and reports sends, failures and its end through it.
     */
    private final PerfDialogueCounter  perfDlgCounters     = new PerfDialogueCounter();
        /**
         * The current values of the status variables for the Provider.
         * These values are not thread-synchronized, so they are not guaranteed 
         * to be updated when they are used.
         */
    private final int[]        statusVariables = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    /**
     * Prevent client construction of Provider.
     */
    private ProviderImpl() {
        // Final fields must be assigned on every constructor path, so this blocked constructor
        // sets each of them to null.
        this.serviceName = null;
        this.log         = null;
        this.clockDaemon = null;
        this.acceptor    = null;
        this.session     = null;
        this.statistic   = null;
        this.executor    = null;
    }

    /**
     * Creates an ICM Provider instance.
     * @param serviceName the name of ICM service
     * @param port        the port on which connections are accepted
     * @param providerString the provider name and parameters
     * @param parms parameters map
     * @param log the Log instance to be used for log messages
     */
    ProviderImpl(String serviceName, int port, String providerString, Map parms, Log log)
        throws ProviderUnavailableException {

        this.serviceName = serviceName;
        this.log = log;

        // Only negative ports are refused here. Port 0 passes and leaves the acceptor without a
        // listening socket until open is called with a real port.
        if ( port < 0 ) {
            throw new ProviderUnavailableException("invalid port number: "+port);
        }

        if ( log.isEnabled(DEBUG) ) {
            log.debug("initializing Provider: ICM Provider Name="+serviceName+",Port="+port);
        }

        // info and nextInfo start as separate objects, so the enable call below edits only the
        // configuration that the first session will take over.
        this.info     = new Info();
        this.nextInfo = (Info)info.clone();

        // Order matters. The statistic task registers with clockDaemon in its constructor. The
        // acceptor starts its thread and may hand a connection to session, so session must exist
        // before it. The enable call below also uses acceptor and session.
        clockDaemon = new ClockDaemon("CLOCK",log);
        statistic   = new StatisticThread();
        session     = new SessionThread();
        acceptor    = new AcceptorThread(port);
        this.executor = new QueuedExecutor("PROVIDER",log);

        // Each flag is read from the parameter map as text; all three must be present for the
        // constructor to finish.
        String scif_s  = (String)parms.get("scif");
        String edfif_s = (String)parms.get("edfif");
        String tsif_s  = (String)parms.get("tsif");

        boolean scif  = info.scif;
        boolean edfif = info.edfif;
        boolean tsif  = info.tsif;

        // Only a missing entry is refused. A present value is compared with true and false
        // ignoring case, and any other text keeps the default false. For example scif=TRUE,
        // edfif=yes, tsif=false leads to enable(true, false, false).
        if ( scif_s != null ) {
            if ( scif_s.toLowerCase().equals("true") )  scif = true;
            if ( scif_s.toLowerCase().equals("false") ) scif = false;
            if ( edfif_s != null ) {
                if ( edfif_s.toLowerCase().equals("true") )  edfif = true;
                if ( edfif_s.toLowerCase().equals("false") ) edfif = false;
                if ( tsif_s != null ) {
                    if ( tsif_s.toLowerCase().equals("true") )  tsif = true;
                    if ( tsif_s.toLowerCase().equals("false") ) tsif = false;
                    enable(scif,edfif,tsif);
                    // The operational status starts at the top of the range that
                    // checkOperationalStatus accepts; the application moves it with
                    // setOperationalStatus.
                    operationalStatus = NO_CALL_PROCESSING_MAX;
                    log.log(OPERATIONAL_STATUS,new Object[]{
                         operationalStatus,
                         serviceName
                    });
                } else {
                    // Reached only when the tsif entry is absent, after scif and edfif were found.
                    log.log(INVALID_PROVIDER_PARM,new Object[]{
                         "tsif",tsif_s,serviceName
                    });
                    throw new ProviderUnavailableException("invalid tsif flag: "+tsif_s);
                }
            } else {
                // Reached only when the edfif entry is absent; tsif is not looked at.
                log.log(INVALID_PROVIDER_PARM,new Object[]{
                         "edfif",edfif_s,serviceName
                });
                throw new ProviderUnavailableException("invalid edfif flag: "+edfif_s);
            }
        } else {
            // Reached only when the scif entry is absent; the other two flags are not looked at.
            log.log(INVALID_PROVIDER_PARM,new Object[]{
                         "scif",scif_s,serviceName
            });
            throw new ProviderUnavailableException("invalid scif flag: "+scif_s);
        }
    }


    public final String getName() {
        return serviceName;
    }

    public final String getVersion() {
        return version;
    }

    public final int getPort() {
        // Reads the acceptor's current port, which is 0 while no listening socket is open,
        // including after close.
        return acceptor.port;
    }

    public final int getOperationalStatus() {
        return operationalStatus;
    }

    /**
     * Synchronized on the provider, the same monitor the status thread holds while it builds its
     * status message. Only a real change is logged and forces an immediate send. While no session
     * stream is set, send does nothing and the value goes out with the next initialization or
     * minute tick.
     */
    public final synchronized void setOperationalStatus(int status) {
        checkOperationalStatus(status);
        if ( status != operationalStatus ) {
            log.log(OPERATIONAL_STATUS,new Object[]{status,serviceName});
            operationalStatus = status;
            session.status.send();
        }
    }

    /**
     * Ids 1 to 16 map to array slots 0 to 15; for example id 16 reads slot 15, while 0 or 17 is
     * logged and throws IllegalArgumentException.
     */
    public final int getStatus(int id) {
        return statusVariables[checkStatusVariableIndex(id)];
    }

    /**
     * Same pattern as setOperationalStatus: an unchanged value does nothing, while a change is
     * logged at debug level, stored and forces a status send.
     */
    public final synchronized void setStatus(int id, int status) {
        int idx  = checkStatusVariableIndex(id);
        int old  = statusVariables[idx];
        if ( old != status ) {
            if ( log.isEnabled(DEBUG) ) {
                log.debug(PERIPHERAL_STATUS,new Object[]{idx,status,serviceName});
            }
            statusVariables[idx] = status;
            session.status.send();
        }
    }

    /**
     * Affects only reports built after this point; it sends nothing by itself, so the peer sees
     * the new side on the next report or initialization.
     */
    public final synchronized void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /**
     * Every concrete call class here extends ExtendedCallImpl, so null comes back only for a Call
     * from elsewhere. A new connector replaces any earlier one for the same call.
     */
    public CallDataConnector setConnector(CallDataContext context, Call call) {
        if ( context == null ) {
            throw new IllegalArgumentException("context is null");
        }
        if ( call == null ) {
            throw new IllegalArgumentException("call is null");
        }

        if ( call instanceof ExtendedCallImpl ) {
            return ((ExtendedCallImpl)call).setConnector(context);
        }

        return null;
    }

    /**
     * Looks the call up in the weakly keyed connector map; the result is null when no connector
     * was set or cleanup has already removed it.
     */
    public CallDataConnector getConnector(Call call) {
        if ( call == null ) {
            throw new IllegalArgumentException("call is null");
        }
        return (CallDataConnector)connectors.get(call);
    }

    /**
     * Active means an open request was accepted and the session has not since been closed, timed
     * out or lost.
     */
    public final boolean isActive() {
        return session.isActive();
    }

    public final boolean wasActive() {
        return wasActive;
    }

    public final int getState() {
        return session.isActive() ? IN_SERVICE : OUT_OF_SERVICE;
    }

    /**
     * A repeated registration does nothing. A new observer is queued an event describing the
     * current state, built with true as its first argument, whereas session changes pass false.
     * Delivery runs on the executor, not inside this call.
     */
    public void addObserver(ProviderObserver observer) {
        if ( observer != null ) {
            synchronized (observers) {
                if ( !observers.contains(observer) ) {
                    observers.add(observer);
                    ProvEv event;
                    if ( getState() == IN_SERVICE ) {
                        event = new ProvInServiceEv(true,this);
                    } else {
                        event = new ProvOutOfServiceEv(true,this);
                    }
                    fireObserverEvent(event,observer);
                }
            }
        }
    }

    /**
     * Copies under the list lock so callers can iterate without holding it; an empty list gives
     * null.
     */
    public ProviderObserver[] getObservers() {
        // Returns null rather than an empty array when there are no observers.
        ProviderObserver[] obs = null;
        synchronized (observers) {
            if ( ! observers.isEmpty() ) {
                obs = new ProviderObserver[observers.size()];
                observers.toArray(obs);
            }
        }
        return obs;
    }

    /**
     * Only an observer that was registered is queued the final observation-ended event.
     */
    public void removeObserver(ProviderObserver observer) {
        if ( observer != null ) {
            if ( observers.remove(observer) ) {
                fireObserverEvent(new ProvObservationEndedEv(this),observer);
            }
        }
    }

    /**
     * Closes the listening socket and flags the session for closing. An open session is not
     * dropped here; it receives an offline failure event after it processes its next message.
     */
    public void close() {
        if ( log.isEnabled(DEBUG) ) {
            log.debug("Closing Provider: ICM Provider Name="+serviceName);
        }
        acceptor.close();
        session.close();
    }

    /**
     * Opening again on the port already open is a no-op. A different port closes the old socket
     * first, and port 0 leaves no socket open at all.
     */
    public void open(int port)
        throws ProviderUnavailableException {
        if ( log.isEnabled(DEBUG) ) {
            log.debug("Opening Provider: ICM Provider Name="+serviceName+",Port="+port);
        }
        if ( port < 0 ) {
            IllegalArgumentException e = new IllegalArgumentException("invalid port number: "+port);
            log.log(INVALID_PROVIDER_PARM,new Object[]{
                "port",Integer.valueOf(port),serviceName,e
            });
            throw new ProviderUnavailableException(e.getMessage());
        }

        acceptor.open(port);
    }

    /**
     * Edits nextInfo only, so an open session keeps its negotiated flags until the next open. With
     * service control and event feed both off, the acceptor drops new connections and the session
     * refuses open requests as offline; time synchronization alone keeps nothing accepting. For
     * example enable(false, false, true) pauses both threads.
     */
    public void enable(boolean scif, boolean edfif, boolean tsif) {
        synchronized (infoLock) {
            nextInfo.scif  = scif;
            nextInfo.edfif = edfif;
            nextInfo.tsif  = tsif;

            if ( ! nextInfo.scif && ! nextInfo.edfif ) {
                acceptor.pause();
                session.pause();
            }
            else {
                session.accept();
                acceptor.accept();
            }
        }
    }

    /**
     * Reads the other two flags and calls enable under the same lock, so two concurrent toggles
     * cannot lose each other's change. The monitor is reentrant, so enable takes it again without
     * blocking.
     */
    public void enableServiceControl(boolean enable) {
        synchronized (infoLock) {
            enable(enable,nextInfo.edfif,nextInfo.tsif);
        }
    }

    public void enableEventDataFeed(boolean enable) {
        synchronized (infoLock) {
            enable(nextInfo.scif,enable,nextInfo.tsif);
        }
    }

    public void enableTimeSynchronization(boolean enable) {
        synchronized (infoLock) {
            enable(nextInfo.scif,nextInfo.edfif,enable);
        }
    }

    /**
     * Reads info, the current session's flags, not nextInfo. After enableServiceControl(false)
     * this still returns true until the next open swaps the configurations.
     */
    public final boolean isServiceControlEnabled() {
        synchronized (infoLock) {
            return info.scif;
        }
    }

    public final boolean isEventDataFeedEnabled() {
        synchronized (infoLock) {
            return info.edfif;
        }
    }

    public final boolean isTimeSynchEnabled() {
        synchronized (infoLock) {
            return info.tsif;
        }
    }

    /**
     * Returns the current session's Date object itself; clearStatistics changes only the next
     * session's value.
     */
    public final Date getStartOfDay() {
        synchronized (infoLock) {
            return info.startOfDay;
        }
    }

    /**
     * An existing group with the same id is returned unchanged. An id outside 0 to TRKGRPID_MAX is
     * logged and throws before the map lock is taken.
     */
    public TrunkGroup createTrunkGroup(int id) {
        Integer i = checkTrunkGroupId(id);
        synchronized (groups) {
            TrunkGroup tg = (TrunkGroup)groups.get(i);
            if ( tg == null ) {
                tg = new TrunkGroupImpl(i);
                groups.put(i,tg);
            }
            return tg;
        }
    }

    /**
     * Null when no group has that id; an out-of-range id throws.
     */
    public TrunkGroup getTrunkGroup(int id) {
        synchronized (groups) {
            return (TrunkGroup)groups.get(checkTrunkGroupId(id));
        }
    }

    public Iterator getAllTrunkGroups() {
        synchronized (groups) {
            // This iterates a copy of the values, taken under the lock, so that remove() can go
            // through removeTrunkGroup, which clears the group's trunks as well. previous is
            // reset before super.next(), so a failing next() leaves nothing to remove. A second
            // remove() without next() throws IllegalStateException.
            return new SerializableIterator(new ArrayList(groups.values()).iterator()) {
                private Object previous = null;
                public Object next() {
                    previous = null;
                    return previous = super.next();
                }
                public void remove() {
                    if ( previous == null ) {
                        throw new IllegalStateException();
                    }
                    try {
                        removeTrunkGroup((TrunkGroup)previous);
                    } catch (IllegalArgumentException e) {
                        // ignore it here
                    }
                    previous = null;
                }
            };
        }
    }

    /**
     * Throws IllegalArgumentException for a group not in this provider, including one already
     * removed, which the snapshot iterators catch. The group's trunks move to its out-of-service
     * map, and a report is queued when any of them leaves service.
     */
    public void removeTrunkGroup(TrunkGroup group) {
        synchronized (groups) {
            groups.remove(checkTrunkGroup(group).id);
            group.removeAllTrunks();
        }
    }

    /**
     * An existing service is returned as it is, so the available argument only counts for a new
     * one. A new available service queues a status report; a new unavailable one does not.
     */
    public Service createService(int id, boolean available) {
        Integer i = checkServiceId(id);
        synchronized (services) {
            Service s = (Service)services.get(i);
            if ( s == null ) {
                s = new ServiceImpl(i,available);
                services.put(i,s);
            }
            return s;
        }
    }

    /**
     * A new service starts available and queues a status report; an existing one is returned
     * untouched.
     */
    public Service createService(int id) {
        Integer i = checkServiceId(id);
        synchronized (services) {
            Service s = (Service)services.get(i);
            if ( s == null ) {
                s = new ServiceImpl(i);
                services.put(i,s);
            }
            return s;
        }
    }

    public Service getService(int id) {
        synchronized (services) {
            return (Service)services.get(checkServiceId(id));
        }
    }

    /**
     * Same snapshot iterator as getAllTrunkGroups; remove() goes through removeService, which also
     * marks the service unavailable.
     */
    public Iterator getAllServices() {
        synchronized (services) {
            return new SerializableIterator(new ArrayList(services.values()).iterator()) {
                private Object previous = null;
                public Object next() {
                    previous = null;
                    return previous = super.next();
                }
                public void remove() {
                    if ( previous == null ) {
                        throw new IllegalStateException();
                    }
                    try {
                        removeService((Service)previous);
                    } catch (IllegalArgumentException e) {
                        // ignore it here
                    }
                    previous = null;
                }
            };
        }
    }

    /**
     * setAvailable(false) may only go pending: while the service still holds calls it stays
     * available, and the report waits until its last call is removed.
     */
    public void removeService(Service service) {
        synchronized (services) {
            services.remove(checkService(service).id);
            service.setAvailable(false);
        }
    }

    /**
     * Three outcomes under the list lock. A new name is appended and takes the next index. A name
     * pending deregistration is taken off the pending list and keeps its index. A name already
     * registered and not pending leaves id at -1. For example, with [A, B], registering C gives
     * index 2.
     */
    public void registerExpCallVariable(String name) {
        checkExpCallVariableName(name);
        int id = -1;
        synchronized (eccVariables) {
            id = eccVariables.indexOf(name);
            if ( id == -1 ) {
                id = eccVariables.size();
                eccVariables.add(name);
            } else {
                if ( ! delECCVariables.remove(name) ) {
                    id = -1; // <-- no need to call registerOneVariable() in that case
                }
            }

            if ( id != -1 && log.isEnabled(DEBUG) ) {
                log.debug("Registering variable: ECC Variable Name="+name+",Index="+id);
            }
        }

        // Outside the lock, one variable is sent only while the list still carries unsent changes,
        // since a later full registration clears that mark. Indexes are list positions, so once a
        // full registration drops a name, every later name moves down by one.
        if ( eccVariables.isModified() && id != -1 ) { // <-- avoid to call registerOneVariable() multiple times
            session.registerOneVariable(name,id);
        }
    }

    /**
     * Sends nothing. The name stays in the list with its index until registerVariables(true)
     * removes it, which runs when an open is accepted. Deregistering the same name twice adds it
     * to the pending list once.
     */
    public void deregisterExpCallVariable(String name) {
        checkExpCallVariableName(name);
        synchronized (eccVariables) {
            int id = eccVariables.indexOf(name);
            if ( id != -1 && ! delECCVariables.contains(name)) {
                // collect variable name for deregistration
                delECCVariables.add(name);

                if ( log.isEnabled(DEBUG) ) {
                    log.debug("Deregistering variable: ECC Variable Name="+name+",Index="+id);
                }
            }
        }
    }

    /**
     * Iterates the live list, including names pending deregistration.
     */
    public Iterator getAllExpCallVariables() {
        synchronized (eccVariables) {
            return new SerializableIterator(eccVariables.iterator());
        }
    }

    /**
     * Locks the calls map, then the trunk group, then the service, the same order as removeCall.
     * The trunk must hold no call, be IDLE and have no pending removal; the service must be
     * available with no pending unavailability. The call's constructor registers it with both
     * before it goes into the map.
     */
    public CallRoutingCall createCall(int id, Trunk trunk, Service service) {
        synchronized (calls) {
            Integer i = checkCallId(id,true);
            TrunkGroupImpl.TrunkImpl t;
            ServiceImpl s;
            t = checkTrunk(trunk);
            s = checkService(service);
            CallRoutingCallImpl call = null;
            synchronized (t.getGroup()) {
            synchronized (s) {
                if ( ! t.isReallyAvailable() ) {
                    IllegalStateException e = new IllegalStateException("trunk #"+t.getGroup().getId()+"."+t.getNumber()+" status is not IDLE");
                    log.log(TRUNK_IN_USE,new Object[]{t.num,t.getGroupImpl().id,i,e});
                    throw e;
                }
                if ( ! s.isReallyAvailable() ) {
                    IllegalStateException e = new IllegalStateException("service #"+s.getId()+" status is UNVAILABLE");
                    log.log(SERVICE_UNAVAILABLE,new Object[]{s.id,i,e});
                    throw e;
                }
                call = new CallRoutingCallImpl(i,t,s,edfout);
            }
            }

            calls.put(i,call);
            return call;
        }
    }

    /**
     * Same checks and locking. The call takes scout as it is at this moment, so one created before
     * service control initialization holds no stream, and its first queued send aborts it as lost.
     */
    public ServiceControlCall createCall(int id, Trunk trunk, Service service, boolean preRouted) {
        synchronized (calls) {
            Integer i = checkCallId(id,true);
            TrunkGroupImpl.TrunkImpl t;
            ServiceImpl s;
            t = checkTrunk(trunk);
            s = checkService(service);
            ServiceControlCallImpl call = null;
            synchronized (t.getGroup()) {
            synchronized (s) {
                if ( ! t.isReallyAvailable() ) {
                    IllegalStateException e = new IllegalStateException("trunk #"+t.getGroup().getId()+"."+t.getNumber()+" status is not IDLE");
                    log.log(TRUNK_IN_USE,new Object[]{t.num,t.getGroupImpl().id,i,e});
                    throw e;
                }
                if ( ! s.isReallyAvailable() ) {
                    IllegalStateException e = new IllegalStateException("service #"+s.getId()+" status is UNVAILABLE");
                    log.log(SERVICE_UNAVAILABLE,new Object[]{s.id,i,e});
                    throw e;
                }
                call = new ServiceControlCallImpl(i,t,s,preRouted,scout);
            }
            }

            calls.put(i,call);
            return call;
        }
    }

    /**
     * The service is checked first; the trunk then comes from the group's round-robin search,
     * which throws when the group has no trunks or none is free.
     */
    public CallRoutingCall createCall(int id, TrunkGroup group, Service service) {
        synchronized (calls) {
            Integer i = checkCallId(id,true);
            TrunkGroupImpl g;
            ServiceImpl s;
            g = checkTrunkGroup(group);
            s = checkService(service);
            CallRoutingCallImpl call = null;
            synchronized (g) {
            synchronized (s) {
                if ( ! s.isReallyAvailable() ) {
                    IllegalStateException e = new IllegalStateException("service #"+s.getId()+" status is UNVAILABLE");
                    log.log(SERVICE_UNAVAILABLE,new Object[]{s.id,i,e});
                    throw e;
                }
                call = new CallRoutingCallImpl(i,g.findReallyAvailableTrunk(),s,edfout);
            }
            }

            calls.put(i,call);
            return call;
        }
    }

    /**
     * Service control variant of the group-based creation; like the trunk-based one, it takes
     * scout as it is at this moment.
     */
    public ServiceControlCall createCall(int id, TrunkGroup group, Service service, boolean preRouted) {
        synchronized (calls) {
            Integer i = checkCallId(id,true);
            TrunkGroupImpl g;
            ServiceImpl s;
            g = checkTrunkGroup(group);
            s = checkService(service);
            ServiceControlCallImpl call = null;
            synchronized (g) {
            synchronized (s) {
                if ( ! s.isReallyAvailable() ) {
                    IllegalStateException e = new IllegalStateException("service #"+s.getId()+" status is UNVAILABLE");
                    log.log(SERVICE_UNAVAILABLE,new Object[]{s.id,i,e});
                    throw e;
                }
                call = new ServiceControlCallImpl(i,g.findReallyAvailableTrunk(),s,preRouted,scout);
            }
            }

            calls.put(i,call);
            return call;
        }
    }

    /**
     * A negative id is logged and throws; an unknown id returns null.
     */
    public Call getCall(int id) {
        return (Call)calls.get(checkCallId(id,false));
    }

    /**
     * Wraps an iterator of the live values view of the calls map.
     */
    public Iterator getAllCalls() {
        synchronized (calls) {
            return new SerializableIterator(calls.values().iterator());
        }
    }

    /**
     * Runs the task on the callback executor.
     */
    private void execute(String mnemonic, Runnable run) {
        // If the enqueue is interrupted the task never runs; this is only logged at debug level.
        try {
            executor.execute(mnemonic,run);
        } catch (InterruptedException e) {
            if ( log.isEnabled(DEBUG) ) {
                log.debug("Provider.executor() interrupted",e);
            }
        }
    }

    /**
     * Delivers the event to every registered observer.
     */
    private void fireObserverEvent(ProvEv event) {
        // Works on a snapshot, so an observer added while events go out does not get this one.
        ProviderObserver[] obs = getObservers();
        if ( obs != null ) {
            for ( int i = 0; i < obs.length; i++ ) {
                fireObserverEvent(event,obs[i]);
            }
        }
    }

        //////////////////////////////////////////////////////////////////////
        //
        // Provider Observer
        //
        //////////////////////////////////////////////////////////////////////

        /**
         * Notify observer through the executor so that it cannot delay
         * processing of other events.
         */
        private void fireObserverEvent(final ProvEv event,final ProviderObserver observer)
        {
            try {
                executor.execute("PROVIDER_EV",new Runnable(){
                        public void run()
                        {
                            try {
                                // Fatal VM errors pass through. Anything else an observer throws
                                // is logged at debug level and dropped, so the executor keeps
                                // running later tasks.
                                observer.providerChangedEvent(event);
                            } catch (ThreadDeath e) {
                                throw e;
                            } catch (OutOfMemoryError e) {
                                throw e;
                            } catch (StackOverflowError e) {
                                throw e;
                            } catch (Throwable e) {
                                if (log.isEnabled(DEBUG)) {
                                    log.debug("Unhandled exception by Provider observer",e);
                                }
                            }
                        }
                    });
            } catch (InterruptedException e) {
                if (log.isEnabled(DEBUG)) {
                    log.debug("Provider.fireObserverEvent() interrupted",e);
                }
            }
        }
        //////////////////////////////////////////////////////////////////////
        //
        // Provider Statistics (PerfMon)
        //
        //////////////////////////////////////////////////////////////////////

        private void clearStatistics(Date startOfDay)
        {
            // Sets the start of day for the next session only; the current session's value is
            // untouched until the next open rotates the configurations.
            synchronized (infoLock) {
                nextInfo.startOfDay = startOfDay;
            }
        }
        //////////////////////////////////////////////////////////////////////
        //
        // Session
        //
        //////////////////////////////////////////////////////////////////////

        /**
         * Negotiate the ICM Session. Returns true iff the open request is accepted.
         */
        private boolean open(Ged125OpenReq msg,Ged125OutputStream out) throws IOException
        {
            // The flags come from nextInfo, read once under the lock. The version is set on the
            // stream first, so even a refusal is encoded for the version the peer asked for.
            synchronized (infoLock) {
                boolean edfif = nextInfo.edfif;
                boolean tsif = nextInfo.tsif;
                boolean scif = nextInfo.scif;
                try {
                    out.setVersion(msg.versionNumber);
                    // A version outside MIN_VERSION to MAX_VERSION is refused and counted; the
                    // finally block below still runs.
                    if (msg.versionNumber < MIN_VERSION || msg.versionNumber > MAX_VERSION) {
                        log.log(UNSUPPORTED_VERSION,new Object[]{new Integer(msg.versionNumber)});
                        perfSessionCounters.rejected();
                        Ged125Message fmsg = new Ged125FailureConf(msg,E_INVALID_VERSION);
                        out.writeMSG(fmsg);
                        return false;
                    }
                    log.log(ICM_VRU_PROTOCOL_VERSION,new Object[]{new Integer(msg.versionNumber)});

                    // with version 3 the event feed is disabled when service control is enabled
                    if (msg.versionNumber == 3 && scif && edfif) {
                        edfif = false;
                        log.log(DISABLING_EVENT_FEED,new Object[]{new Integer(msg.versionNumber)});
                    }
                    // An open is accepted only if service control or event feed is still on. Time
                    // synchronization alone gets an offline refusal.
                    if (scif || edfif) {
                        perfSessionCounters.accepted();
                        Ged125Message omsg = new Ged125OpenConf(msg,edfif,false,edfif,tsif,scif);
                        out.writeMSG(omsg);
                        return true;
                    } else { // reject open
                        log.log(PROVIDER_DISABLED);
                        perfSessionCounters.rejected();
                        Ged125Message fmsg = new Ged125FailureConf(msg,E_VRU_OFFLINE);
                        out.writeMSG(fmsg);
                        return false;
                    }
                } finally {
                    /* Save the protocol version negotiated with ICM and build
                     * the information for the next session, whatever the outcome.
                     */
                    this.version = String.valueOf(msg.versionNumber);
                    // The negotiated number picks the feature row. A number outside the supported
                    // range, as in a refused open, leaves microapp as it was; otherwise a row
                    // without the run-microapp bit turns microapp off.
                    int v = MAX_VERSION;
                    try {
                        v = Integer.parseInt(this.version);
                    } catch (NumberFormatException e) {}
                    // check if the version supports MicroApp
                    if (v >= MIN_VERSION && v <= MAX_VERSION) {
                        microapp = (Ged125MessageConstants.SUPPORTED_FEATURES[v] & BIT_FEATURE_RUN_MICROAPP) != 0;
                    }

                    // info becomes the object enable() was editing, and nextInfo becomes a fresh
                    // copy, so later enable() calls affect only the following session. The copy is
                    // taken before the negotiated flags are written, so an event feed switched off
                    // by the version 3 rule stays on in nextInfo.
                    info = nextInfo;
                    nextInfo = (Info) info.clone();

                    info.version = msg.versionNumber;
                    info.edfif = edfif;
                    info.tsif = tsif;
                    info.scif = scif;
                }
            }
        }
        /**
         * Service control initialization.
         */
        private void initSC(Ged125InitServiceCtrlReq msg,Ged125OutputStream out) throws IOException
        {
            // All three maps are locked for the whole dump, so no call, group or service is added
            // or removed while the peer is told about them. Messages go in a fixed order:
            // confirmation, feature data for the stream's version, each group's trunks, each
            // service, peripheral status, end.
            synchronized (calls) { synchronized (groups) { synchronized (services) {
            Ged125Message imsg = new Ged125InitServiceCtrlConf(msg);
            out.writeMSG(imsg);
            imsg = new Ged125InitServiceCtrlData(msg,Ged125MessageConstants.SUPPORTED_FEATURES[out.getVersion()]);
            out.writeMSG(imsg);
            Iterator i;
            // TrunkGroup Data
            i = groups.values().iterator();
            while (i.hasNext()) {
                ((TrunkGroupImpl)i.next()).initSC(msg,out);
            }
            // Service Data
            i = services.values().iterator();
            while (i.hasNext()) {
                ((ServiceImpl)i.next()).initSC(msg,out);
            }
            // VRU status data
            imsg = new Ged125InitServiceCtrlVRU(msg,operationalStatus,statusVariables);
            out.writeMSG(imsg);
            // complete the initialization
            imsg = new Ged125InitServiceCtrlEnd(msg);
            out.writeMSG(imsg);
            // The provider-wide stream is set only after the end message, so service control calls
            // created from here on get this stream.
            scout = out;
            } } }
        }
        /**
         * Service control request processing.
         */
        private void processSC(Ged125ServiceControlMessage msg,Ged125OutputStream out) throws IOException
        {
            // The dialogue id is the call id. A routing call or an unknown id gets a dialogue
            // failure carrying an invalid dialogue id, and the message is still counted as
            // received.
            Integer id = msg.schdr.dialogueId;
            CallImpl call = (CallImpl) calls.get(id);
            if (call instanceof ServiceControlCallImpl) {
                ((ServiceControlCallImpl)call).processSC(msg,out);
            } else {
                    perfDlgCounters.received(msg);
                    // a dialogue failure event is not answered by another one
                    if (!(msg instanceof Ged125DialogueFailureEvent)) {
                        Ged125Message fmsg = new Ged125DialogueFailureEvent(msg,-1,E_INVALID_DIALOGUEID);
                        out.writeMSG(fmsg);
                        perfDlgCounters.failure(msg,fmsg);
                    }
            }
        }
    /**
     * expanded call variable names. Return null if none.
     */
    private Ged125ExpCallVarName[] getExpCallVariables() {
        // Each name is paired with its list position; for example [A, B] gives (0, A) and (1, B).
        // An empty list yields null, which the registration message then carries.
        synchronized (eccVariables) {
            ListIterator i = eccVariables.listIterator();
            if (i.hasNext()) {
                List list = new ArrayList(eccVariables.size());
                while (i.hasNext()) {
                    list.add(new Ged125ExpCallVarName(i.nextIndex(),(String)i.next()));
                }
                Ged125ExpCallVarName[] eccs = new Ged125ExpCallVarName[list.size()];
                list.toArray(eccs);
                return eccs;
            } else {
                return null;
            }
        }
    }

        //////////////////////////////////////////////////////////////////////
        //
        // Call
        //
        //////////////////////////////////////////////////////////////////////

        /**
         * Remove call from active call list.
         * <ul>
         * <li>remove from service
         * <li>clear from trunk
         * <li>remove from calls map
         * </ul>
         */
        private void removeCall(CallImpl call)
        {
            // Locks in the same order as createCall. Leaving the service may complete a pending
            // unavailability and retry a put-off report. Clearing the trunk frees it and may queue
            // a trunk group report. The call then leaves the map.
            synchronized (calls) { synchronized (call.group) { synchronized (call.service) {
                call.service.removeCall(call);
                call.trunk.clearCall(call);
                calls.remove(call.id);

				// drop the call leg details of this call's media
				SubsystemGED125.instance().getCallLegDetailMap()
						.removeAll(call.getMediaId());
				
				// Service control calls skip this branch. For the others, the call data is cleaned
				// up only when CallLegsMap reports this call id as the last leg of its media id,
				// and that media id's entry is dropped first.
				if (!(call instanceof ServiceControlCall)) {

						// the call context is only cleaned up with the last call leg
						boolean isLastCallLeg = CallLegsMap.INSTANCE.isLastCallLeg(String.valueOf(call.getMediaId()),
								call.getId());
						if (isLastCallLeg) {
							if (log.isEnabled(XDEBUG3)) {
								log.debug(XDEBUG3,
										"Removing call context data for Contact id- " + call.getId() + ", Media id- "
												+ call.getMediaId());
							}
							CallLegsMap.INSTANCE.removeContactId(String.valueOf(call.getMediaId()));
							call.cleanup();
						} else {
							if (log.isEnabled(XDEBUG3)) {
								log.debug(XDEBUG3, "Removing call context data for Contact id- " + call.getId()
										+ ", Media id- " + call.getMediaId());
							}
						}
				}
            } } }
        }
        //////////////////////////////////////////////////////////////////////
        //
        // Operational status
        //
        //////////////////////////////////////////////////////////////////////

        private void checkOperationalStatus(int status)
        {
            // Inclusive range NORMAL to NO_CALL_PROCESSING_MAX; a value outside it is logged and
            // then thrown.
            if (status < NORMAL || status > NO_CALL_PROCESSING_MAX) {
                IllegalArgumentException e = new IllegalArgumentException("invalid operational status: "+status);
                log.log(INVALID_OPERATIONAL_STATUS,new Object[]{new Integer(status),serviceName,e});
                throw e;
            }
        }
        //////////////////////////////////////////////////////////////////////
        //
        // Status variables
        //
        //////////////////////////////////////////////////////////////////////

        private int checkStatusVariableIndex(int id)
        {
            // Accepts 1 to 16 and returns the zero-based slot; for example 1 gives 0.
            if (id < 1 || id > 16) {
                IllegalArgumentException e = new IllegalArgumentException("invalid statusVariable index: "+id);
                log.log(INVALID_PERIPHERAL_ID,new Object[]{new Integer(id),serviceName,e});
                throw e;
            }
            return id-1;
        }
        //////////////////////////////////////////////////////////////////////
        //
        // Trunk Groups
        //
        //////////////////////////////////////////////////////////////////////

        private Integer checkTrunkGroupId(int id)
        {
            // Accepts 0 to TRKGRPID_MAX inclusive and returns the boxed id used as the map key.
            Integer i = id;
            if (id < 0 || id > TRKGRPID_MAX) {
                IllegalArgumentException e = new IllegalArgumentException("invalid trunk group identifier: "+id);
                log.log(INVALID_TRUNK_GROUP_ID,new Object[]{i,e});
                throw e;
            }
            return i;
        }

        /**
         * A group counts only if this provider's map holds it. containsValue compares with equals,
         * which TrunkGroupImpl does not override, so a group from another provider, or one already
         * removed, fails. The check walks every group.
         */
        private TrunkGroupImpl checkTrunkGroup(TrunkGroup group)
        {
            if (group == null) {
                IllegalArgumentException e = new IllegalArgumentException("invalid null trunk group");
                log.log(UNDEFINED_TRUNK_GROUP,new Object[]{"null",e});
                throw e;
            }
            if (groups.containsValue(group) == false) {
                IllegalArgumentException e = new IllegalArgumentException("trunk group #"+group.getId()+" is not defined in this provider");
                log.log(UNDEFINED_TRUNK_GROUP,new Object[]{new Integer(group.getId()),e});
                throw e;
            }
            return (TrunkGroupImpl) group;
        }

        /**
         * Both the trunk's group and the trunk itself must be current. A trunk removed from its
         * group sits in the out-of-service map and fails the group's own check.
         */
        private TrunkGroupImpl.TrunkImpl checkTrunk(Trunk trunk)
        {
            if (trunk == null) {
                IllegalArgumentException e = new IllegalArgumentException("invalid null trunk");
                log.log(UNDEFINED_TRUNK,new Object[]{"null","null",e});
                throw e;
            }
            checkTrunkGroup(trunk.getGroup());
            ((TrunkGroupImpl)trunk.getGroup()).checkTrunk(trunk);
            return (TrunkGroupImpl.TrunkImpl) trunk;
        }
        //////////////////////////////////////////////////////////////////////
        //
        // Services
        //
        //////////////////////////////////////////////////////////////////////

        private Integer checkServiceId(int id)
        {
            // Inclusive range SVCID_MIN to SVCID_MAX.
            Integer i = id;
            if (id < SVCID_MIN || id > SVCID_MAX) {
                IllegalArgumentException e = new IllegalArgumentException("invalid service identifier: "+id);
                log.log(INVALID_SERVICE_ID,new Object[]{i,e});
                throw e;
            }
            return i;
        }

        /**
         * Same membership rule as checkTrunkGroup, applied to the services map.
         */
        private ServiceImpl checkService(Service service)
        {
            if (service == null) {
                IllegalArgumentException e = new IllegalArgumentException("invalid null service");
                log.log(UNDEFINED_SERVICE,new Object[]{"null",e});
                throw e;
            }
            if (services.containsValue(service) == false) {
                IllegalArgumentException e = new IllegalArgumentException("service #"+service.getId()+" is not defined in this provider");
                log.log(UNDEFINED_SERVICE,new Object[]{new Integer(service.getId()),e});
                throw e;
            }
            return (ServiceImpl) service;
        }
        //////////////////////////////////////////////////////////////////////
        //
        // Expanded call variables
        //
        //////////////////////////////////////////////////////////////////////

        private void checkExpCallVariableName(String name)
        {
            // Names must be 1 to 32 characters long; for example a 33-character name is logged
            // with its length and refused.
            if (name == null || name.length() == 0) {
                IllegalArgumentException e = new IllegalArgumentException("invalid null expanded call variable");
                log.log(INVALID_ECC_NAME,new Object[]{name,new Integer(0),e});
                throw e;
            } else if (name.length() > 32) {
                IllegalArgumentException e = new IllegalArgumentException("invalid expanded call variable \""+name+"\"; length = "+name.length()+" > 32");
                log.log(INVALID_ECC_NAME,new Object[]{name,new Integer(name.length()),e});
                throw e;
            }
        }
        //////////////////////////////////////////////////////////////////////
        //
        // CallId
        //
        //////////////////////////////////////////////////////////////////////

        private Integer checkCallId(int id,boolean duplicate)
        {
            // Negative ids fail in every case. The duplicate test runs only on creation, and the
            // creators hold the calls lock, so the test and their later put cannot be split by
            // another creator.
            if (id < 0) {
                IllegalArgumentException e = new IllegalArgumentException("invalid negative call identifier: "+id);
                log.log(INVALID_CALL_ID,new Object[]{new Integer(id),e});
                throw e;
            } else {
                Integer callId = id;
                if (duplicate && calls.containsKey(callId)) {
                    IllegalArgumentException e = new IllegalArgumentException("duplicate call identifier: "+id);
                    log.log(DUPLICATE_CALL_ID,new Object[]{callId,e});
                    throw e;
                }
                return callId;
            }
        }

    //
    // private classes:
    //

    private class AcceptorThread extends Thread {

		/**
		 * Port of the current listening socket, 0 while none is open; getPort reads it.
		 */
		int port = 0;
		private ServerSocket socket = null;
		/**
		 * Set by accept and cleared by pause. The run loop waits while it is false, and a
		 * connection accepted just before a pause is closed instead of used.
		 */
		private boolean accept = false;
		/**
		 * Together with socket and accept, decides whether the run loop may call accept.
		 */
		private boolean closed = true; // the socket is only closed through close()

		private AcceptorThread() {
		}

		/**
		 * The thread is a daemon and starts before the port is opened. It waits until accepting is
		 * on and an open socket exists, and open's notify wakes it.
		 */
		public AcceptorThread(int port) throws ProviderUnavailableException {
			setDaemon(true);
			if (log.isEnabled(DEBUG)) {
				log.debug("Creating new thread: Thread=GED125-AcceptorThread-" + ProviderImpl.this.getName() + '-' + port);
			}
			start();
			open(port);
		}

		/**
		 * Close the socket if needed.<br>
		 * Open a new socket for the specified port; port 0 leaves the socket closed.
		 */
		public synchronized void open(int port) throws ProviderUnavailableException {
			// An open socket on the same port is kept. On a different port it is closed first,
			// since close resets port and the name before the new values are set.
			if (!closed) {
				if (port == this.port) {
					return; // already open
				}
				close(); // must be closed before port is changed below
			}
			this.port = port;
			setName("ICMProvider-AcceptorThread-" + ProviderImpl.this.getName() + '-' + port);
			// Port 0 leaves the socket closed, so the run loop keeps waiting.
			if (port != 0) {
				try {
					socket = new ServerSocket(port);
					// A zero timeout makes accept block until a connection arrives or the socket
					// is closed.
					socket.setSoTimeout(0);
					closed = false;
					notify(); // resume the accept loop
				} catch (IOException e) {
					log.log(UNABLE_INIT_VRU_PORT, new Object[] { Integer.valueOf(port), e });
					throw new ProviderUnavailableException("unable to initialize VRU connection port: " + port, e);
				}
			}
		}

		/**
		 * Close the socket
		 */
		public synchronized void close() {
			// Closing the server socket makes an accept blocked in run fail with an exception,
			// which run logs at debug level before going back to wait.
			closed = true; // Set status "first" to avoid inconsistent states
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
			socket = null;
			port = 0;
			setName("ICMProvider-AcceptorThread-" + ProviderImpl.this.getName() + '-' + port);
		}

                /*
                 * Accept VRU connections. If the thread is not resumed no socket will be accepted.
                 */
		public synchronized void accept() {
			// notify wakes the run loop if it is waiting for accepting to be turned on.
			if (accept)
				return; // already accepting connections
			accept = true;
			notify(); // resume the accept loop
		}

		/**
		 * Pause the accept loop. A connection received while paused is dropped.
		 */
		public synchronized void pause() {
			// No notify is needed: a waiting loop keeps waiting, and a blocked accept is left to
			// finish, after which the connection is checked under the lock and closed.
			if (!accept) {
				return; // already paused
			}
			accept = false;
		}

		public void run() {
			ServerSocket ss;
			Socket s = null;
			String pgAddressList = null;
			String currentPgAAddress = null;
			String currentPgBAddress = null;
			ICMPGHostConfig icmPGConfigObject = null;

			while (true) {
				synchronized (this) {
					// Must be in synchronized block to use wait/notify
					while (!accept || socket == null || closed) {
						try {
							wait(); // acceptor thread waiting for accept or open
						} catch (InterruptedException e) {}
					}
					// The socket is copied under the lock and accept runs outside it, so open,
					// close, accept and pause are not blocked while this thread waits for a
					// connection.
					ss = socket; // we can accept
				}
				try {
					if (log.isEnabled(DEBUG)) {
						log.debug("Waiting for a new ICM connection");
					}
					/*
					 * Not synchronized while waiting; the accept state is checked again
					 * below and the connection is dropped if it is no longer accepted.
					 */
					s = ss.accept();
					// Check whether the ip address of the connected PG is the PG A / B address
					// of the host configuration
					try {
						// Address filter. With no configuration, or with a missing A address, B
						// address or peer address, every connection passes. Otherwise NONE as A
						// address drops the connection, ALL or a match with A or B keeps it, and
						// any other peer address drops it.
						icmPGConfigObject = ICMPGHostConfig.getICMPGHostConfig();
						if (icmPGConfigObject != null) {
							currentPgAAddress = icmPGConfigObject.getPg_a_address();
							currentPgBAddress = icmPGConfigObject.getPg_b_address();
							pgAddressList = s.getInetAddress().getHostAddress();
							if (currentPgAAddress != null && currentPgBAddress != null && pgAddressList != null) {
								if (log.isEnabled(DEBUG)) {
									log.debug("PG A address is:" + currentPgAAddress + ':');
									log.debug("PG B address is:" + currentPgBAddress + ':');
								}
								if (NONE.equals(currentPgAAddress)) {
									try {
										s.close();
									} catch (IOException e) {
										if (log.isEnabled(DEBUG)) {
											log.debug("Received IOException when closing socket", e);
										}
									}
									if (log.isEnabled(DEBUG)) {
										log.debug("Dropping connection from IP:" + pgAddressList);
									}
									// Back to the top of the loop to wait for the next connection.
									continue;
								}
								// Compare the ip address of current PG A
								// and current PG B address with the IP address of connection
								if (ALL.equals(currentPgAAddress) || currentPgAAddress.equals(pgAddressList)
										|| currentPgBAddress.equals(pgAddressList)) {
								}// if match, do nothing and fall through to handle the connection
								else {
									try {
										s.close();
									} catch (IOException e) {
										if (log.isEnabled(DEBUG)) {
											log.debug("Received IOException when closing socket", e);
										}
									}
									if (log.isEnabled(DEBUG)) {
										log.debug("Dropping connection from IP:" + pgAddressList);
									}
									continue;
								}
							}
						}
					} catch (Exception e) {
						// A failure while reading the configuration is logged at debug level and
						// the connection is kept.
						if (log.isEnabled(DEBUG)) {
							log.debug("Received exception when getting icmPGConfigObject", e);
						}
					}
					log.log(ACCEPTING_VRU_CONN, new Object[] { s });
					// Accepting is checked again under the lock, since pause may have run while
					// accept was blocked.
					synchronized (this) {
						if (accept) {
							// Linger on with a zero timeout means a later close resets the
							// connection and discards unsent data instead of waiting for it.
							s.setSoLinger(true, 0);
							// keep Nagle's algorithm enabled
							s.setTcpNoDelay(false);
							if (log.isEnabled(DEBUG)) {
								log.debug("Initializing ICM connection: ICM Connection=" + s);
							}
							// Hands the socket over. An existing session socket is closed and the
							// calls are aborted, so a new connection ends the previous session.
							session.init(s);
							if (log.isEnabled(DEBUG)) {
								log.debug("ICM connection initialized: ICM Connection=" + s);
							}
						} else {
							try {
								s.close();
							} catch (IOException e) {
								/* ignore -- connection dropped on floor */ }
							s = null;
						}
					}
				} catch (InterruptedIOException e) {
					// on socket close. not an issue.
				} catch (IOException e) {
					if (log.isEnabled(DEBUG)) {
						log.debug(
								"Exception caught while accepting ICM connection",
								e);
					}
				}
			}
		}

    }

        /**
         * Sends the peripheral status on the service control stream at each whole minute, or at
         * once when a change forces it, and sleeps while no stream is set.
         */
        private class StatusThread extends Thread {

            /**
             * Set by send to cut the current minute's wait short.
             */
            private boolean force = false;
            /**
             * Own copies of the session streams, set by the resume methods and cleared by pause.
             * Only scout is written to; edfout only keeps the loop running.
             */
            private Ged125OutputStream scout = null;
            private Ged125OutputStream edfout = null;

            public StatusThread()
            {
                super("ICMProvider-StatusThread-"+ProviderImpl.this.getName());
                if (log.isEnabled(DEBUG)) {
                    log.debug("Creating new thread: Thread="+getName());
                }
                setDaemon(true);
                start();
            }

            /**
             * Called once service control initialization has been written.
             */
            public synchronized void resumeSC(Ged125OutputStream out)
            {
                scout = out;
                notifyAll();
            }

            public synchronized void resumeEDF(Ged125OutputStream out)
            {
                edfout = out;
                notifyAll();
            }

            /**
             * Ignored while neither stream is set; the next initialization carries the current
             * values anyway.
             */
            public synchronized void send()
            {
                if (scout != null || edfout != null) {
                    force = true;
                    notifyAll();
                }
            }

            /**
             * Clears both streams under this lock, so a loop already past its wait reads null and
             * writes nothing.
             */
            public synchronized void pause()
            {
                scout = null;
                edfout = null;
                notifyAll();
            }

            public void run()
            {
                long now,next,elapsed;
                Ged125OutputStream out;
                while (true) {
                    synchronized (this) {
                        while (scout == null && edfout == null) {
                            try {
                                wait();
                            } catch (InterruptedException e) {}
                        }
                        now = System.currentTimeMillis();
                        // status sent on next minute unless forced
                        next = (((now/1000/60)+1)*60*1000);
                        for (elapsed = next-now; !force && elapsed > 0; elapsed = next-now) {
                            try {
                                wait(elapsed);
                            } catch (InterruptedException e) {
                            }
                            now = System.currentTimeMillis();
                        }
                        // The flag is consumed here, so several sends during one wait produce one
                        // message.
                        force = false;
                        // taken under this lock, which pause() holds when it clears the field
                        out = scout;
                    }
                    // Holds the provider monitor, which the status setters also take, while the
                    // status is read and written.
                    synchronized (ProviderImpl.this) {
                        try{
                            if (out != null) {
                                Ged125Message vmsg = new Ged125VRUStatus(operationalStatus,statusVariables);
                                out.writeMSG(vmsg);
                            }
                        } catch (EOFException e) {
                            // A broken stream clears both copies so the loop goes back to waiting.
                            // This thread does not drop the session; the session's own read loop
                            // does that.
                            log.log(ENCODING_ERROR,NOTIFY,new Object[]{"VRU_STATUS",null,null,e});
                            // set both scout and edfout as null so infinite loop doesn't happen
                            scout = edfout = null;
                            log.log(ICM_SESSION_LOST);
                            perfSessionCounters.lost(); 
                        } catch (SocketException e) {
                            log.log(ENCODING_ERROR,NOTIFY, new Object[] {"VRU_STATUS",null,null,e});
                            scout = edfout = null;
                            log.log(ICM_SESSION_LOST);
                            perfSessionCounters.lost(); 
                        } catch (IOException e) {
                            // Other write errors are logged and the stream is kept for the next
                            // minute.
                            log.log(ENCODING_ERROR,new Object[]{"VRU_STATUS",null,null,e});
                        }
                    }
                }
            }
        }

    /**
     * Registers a daily task at 23:59:59.999 of the current day with the clock daemon; the task
     * only logs at debug level.
     */
    private class StatisticThread implements Runnable {
        private final Object timerId;

        public StatisticThread() {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY,23);
            cal.set(Calendar.MINUTE,59);
            cal.set(Calendar.SECOND,59);
            cal.set(Calendar.MILLISECOND,999);
            this.timerId = clockDaemon.executeDaily("RESET",cal.getTime(),this,false);
        }

        public void run() {
            if ( log.isEnabled(DEBUG) ) {
                log.debug("Resetting statistics");
            }
        }
    }

    /**
     * Reads and answers one connection at a time; a new socket from init replaces the current one.
     */
    private class SessionThread
        extends Thread {

        /**
         * Socket handed over by init; null while waiting for one.
         */
        private Socket socket = null;
        /**
         * True once run has taken the socket. init(null) closes and clears a socket only when this
         * is set, so a late drop from the old session cannot discard a newer socket that run has
         * not yet picked up.
         */
        private boolean gotSocket = false;
        /**
         * Stream of the open session, set when an open is accepted and cleared on close. Status
         * and registration tasks read it under this thread's lock.
         */
        private Ged125OutputStream out = null;
        private boolean accept = false;
        /**
         * Set by close; processMessage acts on it after the next message.
         */
        private boolean closing = false;
        /**
         * Non-null while a session is open; its idle timeout becomes the socket read timeout.
         */
        private Ged125OpenReq openReq = null;
        /**
         * Set after service control initialization. Status tasks skip the session while both init
         * flags are false.
         */
        private boolean scInitialized = false;
        private boolean edfInitialized = false;

        /**
         * Each session thread owns one status thread, started with it.
         */
        public final StatusThread status = new StatusThread();
       
        public SessionThread() {
            setDaemon(true);
            if (log.isEnabled(DEBUG)) {
                log.debug("Creating new thread: Thread=GED125-SessionThread-" + ProviderImpl.this.getName() + "-" + null);
            }
            start();
        }

        public final boolean isActive() {
            return openReq != null;
        }

       

        /**
         * Every call is aborted first, for a drop as well as for a new socket. A non-null socket
         * replaces the current one, and closing the old one ends its read loop. A null socket
         * closes the current one only if run has taken it. notify wakes a run loop waiting for a
         * socket.
         */
        public synchronized void init(Socket s) {
            if (log.isEnabled(DEBUG)) {
                log.debug("SessionThread.init(" + s + ")");
            }
            abort();
            if (s != null || gotSocket) {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ioe) {
                        if (log.isEnabled(DEBUG)) {
                            log.debug("Exception occured while closing socket connection: " + socket, ioe);
                        }
                    }
                }
                socket = s;
            }
            if (s != null) {
                gotSocket = false;
            }
            notify();
            if (log.isEnabled(DEBUG)) {
                log.debug("SessionThread.init(" + s + ") - done");
            }
        }

        /**
         * accept and pause only set the flag that the next open request checks; a session already
         * open is not touched.
         */
        public void accept() {
            accept = true;
        }

        public void pause() {
            accept = false;
        }

        public void close() {
            closing = true;
        }




        /**
         * Queued on the shared executor. It does nothing without a session that finished service
         * control or event feed initialization, or when the group's modcount equals sendcount,
         * meaning its last change was already sent.
         */
        public void trkgrpStatus(final TrunkGroupImpl group) {
            execute("TRKGRP_STATUS", new Runnable() {
                    public void run() {
                        Ged125OutputStream gos;
                        boolean sc;
                        synchronized (SessionThread.this) {
                            gos = out;
                            sc = scInitialized;
                            boolean edf = edfInitialized;
                            if (gos == null || !sc && !edf) {
                                return;
                            }
                        }
                        Integer[] inService, outOfService;
                        int modcount;
                        synchronized (group) {
                            inService = group.getAllInServiceTrunks();
                            outOfService = group.getAllOutOfServiceTrunks();
                            modcount = group.modcount;
                            // For example, modcount 5 and sendcount 4 send a report and store 5; a
                            // second task queued for the same change then finds 5 and returns.
                            if (group.sendcount == modcount) {
                                return;
                            }
                        }
                        try {
                            if (sc) {
                                // Primary side: one message for in-service trunks and one for
                                // out-of-service trunks, each only if its list is non-empty.
                                if (primary) {
                                    if (inService != null) {
                                        Ged125Message tmsg = new Ged125TrkgrpStatus(group.id.intValue(), true, inService);
                                        gos.writeMSG(tmsg);
                                    }
                                    if (outOfService != null) {
                                        Ged125Message tmsg = new Ged125TrkgrpStatus(group.id.intValue(), false, outOfService);
                                        gos.writeMSG(tmsg);
                                    }
                                } else {
                                    // Non-primary side: every listed trunk goes out as out of
                                    // service, and trunks held by a call are marked so that
                                    // clearing their call queues another report.
                                    List list = new ArrayList();
                                    if (inService != null) {
                                        for (int ii=0; ii<inService.length; ii++) {
                                            list.add(inService[ii]);
                                        }
                                    }
                                    if (outOfService != null) {
                                        for (int ii=0; ii<outOfService.length; ii++) {
                                            list.add(outOfService[ii]);
                                        }
                                    }
                                    if (!list.isEmpty()) {
                                        group.delayActiveCallTrunks();
                                        Integer[] tNumbers = new Integer[list.size()];
                                        list.toArray(tNumbers);
                                        Ged125Message tmsg = new Ged125TrkgrpStatus(group.id.intValue(), false, tNumbers);
                                        gos.writeMSG(tmsg);
                                    }
                                }
                            }
                            // Recorded only after the writes succeed, so a failed write leaves
                            // modcount ahead and the next report retries. With service control not
                            // initialized nothing was written, but the change still counts as
                            // sent.
                            synchronized (group) {
                                group.sendcount = modcount;
                                if (outOfService != null) {
                                    group.clearAllOutOfServiceTrunks(outOfService);
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            log.log(ENCODING_ERROR, new Object[] { "TRKGRP_STATUS", null, null, e });
                        } catch (EOFException e) {
                            // A broken stream drops the session through init(null), which also
                            // aborts the calls.
                            log.log(ENCODING_ERROR, NOTIFY, new Object[] { "TRKGRP_STATUS", null, null, e });
                            log.log(ICM_SESSION_LOST);
                            perfSessionCounters.lost();
                            init(null);
                        } catch (SocketException e) {
                            log.log(ENCODING_ERROR, NOTIFY, new Object[] { "TRKGRP_STATUS", null, null, e });
                            log.log(ICM_SESSION_LOST);
                            perfSessionCounters.lost();
                            init(null);
                        } catch (IOException e) {
                            // Other write errors are only logged.
                            log.log(ENCODING_ERROR, new Object[] { "TRKGRP_STATUS", null, null, e });
                        }
                    }
                });
        }

        /**
         * Queued on the shared executor. Writes only after service control initialization, one
         * availability message per call with no change counter, and on a non-primary side reports
         * the service as unavailable.
         */
        public void serviceStatus(final ServiceImpl service) {
            execute("SERVICE_STATUS", new Runnable() {
                    public void run() {
                        Ged125OutputStream gos;
                        boolean sc;
                        synchronized (SessionThread.this) {
                            gos = out;
                            sc = scInitialized;
                            boolean edf = edfInitialized;
                            if (gos == null || !sc && !edf) {
                                return;
                            }
                        }
                        try {
                            if (sc) {
                                Ged125Message smsg = new Ged125ServiceStatus(service.id.intValue(), (primary ? service.isAvailable() : false));
                                gos.writeMSG(smsg);
                            }
                        } catch (IllegalArgumentException e) {
                            log.log(ENCODING_ERROR, new Object[] { "SERVICE_STATUS", null, null, e });
                        } catch (EOFException e) {
                            log.log(ENCODING_ERROR, NOTIFY, new Object[] { "SERVICE_STATUS", null, null, e });
                            log.log(ICM_SESSION_LOST);
                            perfSessionCounters.lost();
                            init(null);
                        } catch (SocketException e) {
                            log.log(ENCODING_ERROR, NOTIFY, new Object[] { "SERVICE_STATUS", null, null, e });
                            log.log(ICM_SESSION_LOST);
                            perfSessionCounters.lost();
                            init(null);
                        } catch (Exception e) {
                            log.log(ENCODING_ERROR, new Object[] { "SERVICE_STATUS", null, null, e });
                        }
                    }
                });
        }

        public void run() {
            while (true) {
                Ged125InputStream gis;
                Ged125OutputStream gos;
                Socket gs = null;
                synchronized (SessionThread.this) {
                    // Each pass starts from a clean state: no open session, no initialization,
                    // status thread paused and remaining calls aborted. It then waits for a
                    // socket.
                    openReq = null;
                    scInitialized = false;
                    edfInitialized = false;
                    status.pause();
                    setName("ICMProvider-SessionThread-" + ProviderImpl.this.getName() + "-" + gs);
                    abort();
                    while (socket == null) {
                        try {
                            wait();
                        } catch (InterruptedException e) { }
                    }
                    gs = socket;
                    // Marks the socket as taken, so init(null) may now close it.
                    gotSocket = true;
                    setName("ICMProvider-SessionThread-" + ProviderImpl.this.getName() + "-" + gs);
                    try {
                        gis = new Ged125InputStream(new BufferedInputStream(gs.getInputStream()),
                                                    log, perfMsgCounters);
                        gos = new Ged125OutputStream(new BufferedOutputStream(gs.getOutputStream()),
                                                     log, perfMsgCounters);
                    } catch (IOException e) {
                        // If the streams cannot be built, the socket is closed through init(null)
                        // and the loop waits again.
                        log.log(UNABLE_INIT_VRU_IO, new Object[] { Integer.valueOf(gs.getPort()), e });
                        init(null);
                        continue;
                    }
                }
                log.log(VRU_CONN_ESTABLISHED, new Object[] { gs.getInetAddress() });
                if (log.isEnabled(DEBUG)) {
                    log.debug("Socket established with ICM: Socket=" + gs);
                }
                while (true) {
                    if (log.isEnabled(DEBUG)) {
                        log.debug("Waiting for new ICM message");
                    }
                    try {
                        // No read timeout before the open; after it, the open request's idle
                        // timeout, passed to setSoTimeout in milliseconds. A read that times out
                        // closes the socket and ends the session as a timeout.
                        gs.setSoTimeout(openReq == null ? 0 : openReq.idleTimeout);
                        Ged125Message msg = gis.readMSG();
                        processMessage(msg, gos);
                        continue;
                    } catch (InterruptedIOException e) {
                        log.log(DECODING_ERROR, new Object[] { e });
                        try {
                            gs.close();
                        } catch (IOException ioe) {
                            if (log.isEnabled(DEBUG)) {
                                log.debug("Exception occured while closing socket connection: " + gs, ioe);
                            }
                        }
                        log.log(ICM_SESSION_LOST);
                        perfSessionCounters.timeout();
                    } catch (EOFException e) {
                        log.log(DECODING_ERROR, new Object[] { e });
                        log.log(ICM_SESSION_LOST);
                        perfSessionCounters.lost();
                    } catch (SocketException e) {
                        log.log(DECODING_ERROR, new Object[] { e });
                        log.log(ICM_SESSION_LOST);
                        perfSessionCounters.lost();
                    } catch (IOException e) {
                        // Other read errors, such as a message that cannot be decoded, are logged
                        // and reading goes on with the same stream.
                        log.log(DECODING_ERROR, new Object[] { e });
                        continue;
                    }
                    // Teardown after a timeout, end of stream or socket error: reset the state,
                    // pause status, close the socket and abort calls. Observers are then told the
                    // provider is out of service, even if no open had been accepted.
                    synchronized (SessionThread.this) {
                        openReq = null;
                        scInitialized = false;
                        edfInitialized = false;
                        status.pause();
                        setName("ICMProvider-SessionThread-" + ProviderImpl.this.getName() + "-" + gs);
                        init(null);
                    }
                    fireObserverEvent(new ProvOutOfServiceEv(false, ProviderImpl.this));
                    break;
                }
            }
        }

        /**
         * Synchronized on the session thread, the lock the status and registration tasks take to
         * read out and the init flags. Before an open, only an open request can succeed; other
         * messages get the failure that fits their type, tried in this order.
         */
        private synchronized void processMessage(Ged125Message msg, Ged125OutputStream out)
            throws IOException {
            try {
                if (!isActive()) {
                    if (msg instanceof Ged125OpenReq) {
                        Ged125OpenReq omsg = (Ged125OpenReq) msg;
                        // Paused by enable: refused as offline without changing the session state.
                        if (!accept) {
                            log.log(PROVIDER_DISABLED);
                            perfSessionCounters.rejected();
                            Ged125Message fmsg = new Ged125FailureConf(omsg, E_VRU_OFFLINE);
                            out.writeMSG(fmsg);
                        } else if (open(omsg, out)) {
                            log.log(ICM_SESSION_ESTABLISHED);
                            wasActive = true;
                            openReq = omsg;
                            this.out = out;
                            fireObserverEvent(new ProvInServiceEv(false, ProviderImpl.this));
                            // The whole list is marked changed and sent in full to the new
                            // session, after pending deregistrations are applied; for versions
                            // below 3 nothing is sent.
                            eccVariables.setModified(true);
                            registerVariables(true);
                        }
                    } else if ( msg instanceof Ged125ServiceControlInvokeMessage ) {
                        Ged125ServiceControlInvokeMessage imsg = (Ged125ServiceControlInvokeMessage) msg;
                        perfDlgCounters.received(imsg);
                        Ged125Message fmsg = new Ged125DialogueFailureConf( imsg, -1, E_SESSION_NOT_ACTIVE);
                        out.writeMSG(fmsg);
                        perfDlgCounters.failure(imsg, fmsg);
                    } else if (msg instanceof Ged125InvokeMessage) {
                        Ged125InvokeMessage imsg = (Ged125InvokeMessage) msg;
                        Ged125Message fmsg = new Ged125FailureConf(imsg, E_SESSION_NOT_ACTIVE);
                        out.writeMSG(fmsg);
                    } else if ( msg instanceof Ged125DialogueFailureEvent ) {
                        perfDlgCounters.received(msg);
                    } else if ( msg instanceof Ged125ServiceControlMessage ) {
                        Ged125ServiceControlMessage gmsg = (Ged125ServiceControlMessage) msg;
                        perfDlgCounters.received(gmsg);
                        Ged125Message fmsg = new Ged125DialogueFailureEvent( gmsg, -1, E_SESSION_NOT_ACTIVE);
                        out.writeMSG(fmsg);
                        perfDlgCounters.failure(gmsg, fmsg);
                    } else {
                        Ged125Message fmsg = new Ged125FailureEvent(E_SESSION_NOT_ACTIVE);
                        out.writeMSG(fmsg);
                    }
                } else {
                    if (msg instanceof Ged125OpenReq) {
                        Ged125OpenReq omsg = (Ged125OpenReq) msg;
                        perfSessionCounters.rejected();
                        Ged125Message fmsg = new Ged125FailureConf(omsg, E_SESSION_ALREADY_ACTIVE);
                        out.writeMSG(fmsg);
                    } else if (msg instanceof Ged125CloseReq) {
                        Ged125CloseReq cmsg = (Ged125CloseReq) msg;
                        // Close: the state is cleared, calls aborted and observers told before the
                        // confirmation goes out on the stream passed in, since this.out is already
                        // null.
                        openReq = null;
                        this.out = null;
                        scInitialized = false;
                        edfInitialized = false;
                        status.pause();
                        log.log(ICM_SESSION_CLOSED, new Object[] { cmsg.text });
                        perfSessionCounters.closed();
                        abort();
                        fireObserverEvent(new ProvOutOfServiceEv(false, ProviderImpl.this));
                        Ged125Message ccmsg = new Ged125CloseConf(cmsg);
                        out.writeMSG(ccmsg);
                    } else if (msg instanceof Ged125HeartbeatReq) {
                        Ged125HeartbeatReq hmsg = (Ged125HeartbeatReq) msg;
                        Ged125Message cmsg = new Ged125HeartbeatConf(hmsg);
                        out.writeMSG(cmsg);
                    } else if (msg instanceof Ged125InitServiceCtrlReq) {
                        Ged125InitServiceCtrlReq gmsg = (Ged125InitServiceCtrlReq) msg;
                        // Uses the current session's negotiated flag, not nextInfo.
                        if (!isServiceControlEnabled()) {
                            log.log(SERVICE_CTRL_DISABLED);
                            Ged125Message fmsg = new Ged125DialogueFailureConf(gmsg, E_SERVICE_CTRL_NOT_SUPPORTED);
                            out.writeMSG(fmsg);
                        } else {
                            // initSC finishes before the status thread gets the stream, so
                            // periodic status does not go out before the initialization end.
                            initSC(gmsg, out);
                            scInitialized = true;
                            status.resumeSC(out);
                        }
                    } else if ( msg instanceof Ged125ServiceControlMessage) {
                        Ged125ServiceControlMessage gmsg = (Ged125ServiceControlMessage) msg;
                        processSC(gmsg, out);
                    } else if (msg instanceof Ged125InitDataReq) {
                        Ged125InitDataReq gmsg = (Ged125InitDataReq) msg;
                        if (!isEventDataFeedEnabled()) {
                            log.log(EVENT_FEED_DISABLED);
                            Ged125Message fmsg = new Ged125FailureConf(gmsg, E_EVENTS_NOT_SUPPORTED);
                            out.writeMSG(fmsg);
                        } else {
                            // An event feed data request is accepted without a reply and only
                            // logged as ignored.
                            log.log(IGNORING_ICM_MSG, new Object[] { msg });
                        }
                    } else if (msg instanceof Ged125PollReq) {
                        Ged125PollReq gmsg = (Ged125PollReq) msg;
                        log.log(POLLED_FEED_UNSUPPORTED);
                        Ged125Message fmsg = new Ged125FailureConf(gmsg, E_POLLING_NOT_SUPPORTED);
                        out.writeMSG(fmsg);
                    } else if (msg instanceof Ged125TimeSynchReq) {
                        Ged125TimeSynchReq gmsg = (Ged125TimeSynchReq) msg;
                        if (!isTimeSynchEnabled()) {
                            log.log(TIME_SYNCH_DISABLED);
                            Ged125Message fmsg = new Ged125FailureConf(gmsg, E_TIME_SYNCH_NOT_SUPPORTED);
                            out.writeMSG(fmsg);
                        } else {
                            log.log(IGNORING_ICM_MSG, new Object[] { msg });
                        }
                    } else {
                        log.log(IGNORING_ICM_MSG, new Object[] { msg });
                    }
                }
                // A pending close from the provider: after any message, an active session gets an
                // offline failure event; with no session, the flag is just cleared. For example,
                // close() while idle has no effect on a later session.
                if (isActive() && closing) {
                    perfSessionCounters.aborted();
                    Ged125Message fmsg = new Ged125FailureEvent(E_VRU_OFFLINE);
                    out.writeMSG(fmsg);
                }
                closing = false;
            } catch (IllegalArgumentException e) {
                log.log(ENCODING_ERROR, new Object[] { "FAILURE_EVENT", null, null, e });
            } catch (EOFException e) {
                log.log(ENCODING_ERROR, NOTIFY, new Object[] { "FAILURE_EVENT", null, null, e });
                throw e;
            } catch (SocketException e) {
                log.log(ENCODING_ERROR, NOTIFY, new Object[] { "FAILURE_EVENT", null, null, e });
                throw e;
            } catch (IOException e) {
                log.log(ENCODING_ERROR, new Object[] { "FAILURE_EVENT", null, null, e });
            } finally {
                if (log.isEnabled(DEBUG)) {
                    log.debug("processing message done: ICM Message=" + msg);
                }
            }
        }


        /**
         * Each call's abort is queued on its trunk queue as lost. The calls stay in the map, since
         * abort does not remove them.
         */
        private synchronized void abort() {
            if (log.isEnabled(DEBUG)) {
                log.debug("SessionThread.abort()");
            }
            synchronized (calls) {
                for (Iterator i = calls.values().iterator(); i.hasNext();) {
                    final CallImpl call = (CallImpl) i.next();
                    call.execute("_SESSION_ABORT", new Runnable() {
                            public void run() {
                                call.abort(true);
                            }
                        });
                }
            }
            if (log.isEnabled(DEBUG)) {
                log.debug("SessionThread.abort() - done");
            }
        }

        /**
         * The task is built first and queued only while an open with version 3 or later exists.
         */
        private synchronized void registerVariables(boolean deregister) {
            final Runnable run = new Runnable() {

                public void run() {
                    final Ged125OutputStream gos;
                    synchronized (SessionThread.this) {
                        gos = out;
                    }
                    // No stream means the session ended before the task ran, so nothing is sent.
                    if (gos == null) return;
                    try {
                        // register variables only when there are changes
                        synchronized (eccVariables) {
                            boolean modified = false;
                            // For example, list [A, B, C] with B pending becomes [A, C], and the
                            // message carries (0, A) and (1, C); C moves from index 2 to 1.
                            if (deregister) {
                                for (Iterator i = delECCVariables.iterator(); i.hasNext();) {
                                    modified = true;
                                    eccVariables.remove(i.next());
                                }
                                delECCVariables.clear();
                            }
                            if (modified || eccVariables.isModified()) {
                                Ged125Message vmsg = new Ged125RegisterVariables
                                        ( ALL_CALL_VARIABLES
                                        , getExpCallVariables());
                                gos.writeMSG(vmsg);
                                // The change mark is cleared only after the write succeeds, so a
                                // failed write is sent again by the next registration.
                                eccVariables.setModified(false);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        log.log(ENCODING_ERROR, new Object[] {"REGISTER_VARIABLES", null, null, e});
                    } catch (EOFException e) {
                        log.log(ENCODING_ERROR, NOTIFY, new Object[] {"REGISTER_VARIABLES", null, null, e});
                        log.log(ICM_SESSION_LOST);
                        perfSessionCounters.lost();
                        // setup new connection
                        init(null);
                    } catch (SocketException e) {
                        log.log(ENCODING_ERROR, NOTIFY, new Object[] {"REGISTER_VARIABLES", null, null, e});
                        log.log(ICM_SESSION_LOST);
                        perfSessionCounters.lost();
                        // setup new connection
                        init(null);
                    } catch (IOException e) {
                        log.log(ENCODING_ERROR, new Object[] {"REGISTER_VARIABLES", null, null, e});
                    }
                }
            };

            synchronized (this) {
                // variable registration needs protocol version 3 or later
                if (openReq == null || openReq.versionNumber < 3) return;
                execute("REGISTER_VARIABLES", run);
            }
        }

        /**
         * Sends one name with its index, under the same version gate as the full registration.
         */
        private synchronized void registerOneVariable(final String name, final int id) {
            final Runnable run = new Runnable() {

                public void run() {
                    final Ged125OutputStream gos;
                    synchronized (SessionThread.this) {
                        gos = out;
                    }
                    if (gos == null) return;
                    try {
                        // Sends just this one variable instead of the whole list. The change flag
                        // is left for the full registration, which may still have others to send.
                        Ged125Message vmsg = new Ged125RegisterVariables
                                ( ALL_CALL_VARIABLES
                                , new Ged125ExpCallVarName [] {new Ged125ExpCallVarName(id, name)}
                                );
                        gos.writeMSG(vmsg);
                    } catch (IllegalArgumentException e) {
                        log.log(ENCODING_ERROR, new Object[] {"REGISTER_VARIABLES", null, null, e});
                    } catch (EOFException e) {
                        log.log(ENCODING_ERROR, NOTIFY, new Object[] {"REGISTER_VARIABLES", null, null, e});
                        log.log(ICM_SESSION_LOST);
                        perfSessionCounters.lost();
                        // setup new connection
                        init(null);
                    } catch (SocketException e) {
                        log.log(ENCODING_ERROR, NOTIFY, new Object[] {"REGISTER_VARIABLES", null, null, e});
                        log.log(ICM_SESSION_LOST);
                        perfSessionCounters.lost();
                        // setup new connection
                        init(null);
                    } catch (IOException e) {
                        log.log(ENCODING_ERROR, new Object[] {"REGISTER_VARIABLES", null, null, e});
                    }
                }
            };

            synchronized (this) {
                // variable registration needs protocol version 3 or later
                if (openReq == null || openReq.versionNumber < 3) return;
                execute("REGISTER_VARIABLE", run);
            }
        }

    }

    /**
     * Holds a group's trunks, defined and removed, with the counters that decide when a report is
     * due.
     */
    private class TrunkGroupImpl implements TrunkGroup {

        final Integer id;

        // Counted by the group's trunks, each under its own lock only.
        private final AtomicInteger callsInToday = new AtomicInteger();
        private final AtomicInteger callsOutToday = new AtomicInteger();
        private final int inServiceTimeToday = 0;
        private final int inUseInboundTimeToday = 0;
        private final int inUseOutboundTimeToday = 0;
        private final int allInUseTimeToday = 0;

        /**
         * Defined trunks by number: the ones used for calls and reported in service.
         */
        private final Map trunks = new HashMap(100);
        /**
         * Round-robin cursor over trunks. It is replaced after every change to trunks, because a
         * HashMap iterator fails once its map is modified.
         */
        private Iterator trunksIterator = trunks.values().iterator();
        /**
         * Removed trunks by number. Keeping them lets createTrunk revive the same object, and
         * their change marks select which removals still have to be reported.
         */
        private final TrackableMap oosTrunks = new TrackableHashMap(100);
        /**
         * Bumped on each change that needs a report; trkgrpStatus copies it to sendcount after
         * sending.
         */
        private int modcount = 0;
        /**
         * Starts below any modcount, so the first report for a group is sent even when nothing has
         * changed.
         */
        private int sendcount = -1;

        private TrunkGroupImpl() {
            id = null;
        }

        public TrunkGroupImpl(Integer id) {
            this.id = id;
            if(log.isEnabled(DEBUG)) {
                log.debug("Creating trunk group: Trunk Group id=" + id);
            }
        }

        // find idle trunk using round-robin algorithm
        private synchronized TrunkImpl findReallyAvailableTrunk()
                throws IllegalStateException {

            // Tries each trunk at most once, starting after the last one looked at and wrapping
            // around; the order follows the HashMap, not trunk numbers. For example, with three
            // trunks and the cursor after the first, a busy second and a free third return the
            // third, and the next search starts after it.
            int num = trunks.size();
            if (num == 0) {
                IllegalStateException e = new IllegalStateException
                        ("trunk group #" + getId() + " has no trunks defined");
                log.log(TRUNK_GROUP_EMPTY, new Object[] {id, e});
                throw e;
            }

            for (int i = 0; i < num; i++) {
                if (!trunksIterator.hasNext()) {
                    trunksIterator = trunks.values().iterator();
                    if (!trunksIterator.hasNext()) {
                        IllegalStateException e = new IllegalStateException
                                ("trunk group #" + getId() + " has no trunks defined");
                        log.log(TRUNK_GROUP_EMPTY, new Object[] {id, e});
                        throw e;
                    }
                }
                TrunkImpl trunk = (TrunkImpl) trunksIterator.next();
                if (trunk.isReallyAvailable()) return trunk;
            }

            log.log(NO_IDLE_TRUNKS, new Object[] {id});
            throw new NoIdleTrunksException
                    ("trunk group #" + getId() + " has no trunks IDLE left");
        }

        /**
         * All defined trunks go out in one message, each out of service on a non-primary side.
         * Removed trunks are not listed, and their change marks are cleared so they are not
         * reported later as new removals.
         */
        private synchronized void initSC(Ged125InitServiceCtrlReq msg, Ged125OutputStream out)
                throws IOException {
            if (trunks.size() > 0) {
                Ged125TrunkStatus ts[] = new Ged125TrunkStatus[trunks.size()];
                int k = 0;
                for (Iterator i = trunks.values().iterator(); i.hasNext(); ) {
                    TrunkImpl t = (TrunkImpl) i.next();
                    ts[k++] = t.initSC(out);
                }
                Ged125Message imsg = new Ged125InitServiceCtrlTrkgrp
                        ( msg
                        , id.intValue()
                        , ts
                        );
                out.writeMSG(imsg);
            }
            oosTrunks.setModified(false);
        }

        //------------------------------------------------------------------------------
        // interface TrunkGroup implementation
        //------------------------------------------------------------------------------

        public int getId() {
            return id.intValue();
        }

        /**
         * An existing defined trunk is returned untouched. A removed one is revived and set IDLE
         * through setStatus, which reports only if it had left service. A new one bumps modcount
         * and queues a report. The cursor is reset because trunks changed.
         */
        public synchronized Trunk createTrunk(int num) {
            final Integer n = checkTrunkNum(num);
            Trunk t = (Trunk) trunks.get(n);
            if (t == null) {
                t = (Trunk) oosTrunks.remove(n);
                if (t == null) {
                    t = new TrunkImpl(n, TRUNK_IDLE);
                    modcount++;
                    // report trunk group status
                    session.trkgrpStatus(this);
                } else ((TrunkImpl) t).setStatus(TRUNK_IDLE);
                trunks.put(n, t);
                trunksIterator = trunks.values().iterator();
            }
            return t;
        }

        /**
         * Same as above with a given status, checked first; an existing trunk also takes the new
         * status.
         */
        public synchronized Trunk createTrunk(int num, int status) {

            checkTrunkStatus(status);
            final Integer n = checkTrunkNum(num);
            Trunk t = (Trunk) trunks.get(n);
            if (t == null) {
                t = (Trunk) oosTrunks.remove(n);
                if (t == null) {
                    t = new TrunkImpl(n, status);
                    modcount++;
                    // report trunk group status
                    session.trkgrpStatus(this);
                } else ((TrunkImpl) t).setStatus(status);
                trunks.put(n, t);
                trunksIterator = trunks.values().iterator();
            } else ((TrunkImpl) t).setStatus(status);

            return t;
        }

        public synchronized Trunk getTrunk(int num) {
            return (Trunk) trunks.get(checkTrunkNum(num));
        }

        /**
         * Null when no trunk qualifies. On the primary side it lists defined trunks in service
         * plus removed trunks still in service because a call holds their removal pending. On a
         * non-primary side it lists only defined trunks in service that hold no call.
         */
        synchronized Integer[] getAllInServiceTrunks() {

            List list = new ArrayList(trunks.size());
            Integer[] trunkNumbers = null;
            if (primary) {
                // get all trunks that are in service
                for (Iterator i = trunks.values().iterator(); i.hasNext(); ) {
                    TrunkImpl trunk = (TrunkImpl) i.next();
                    if (trunk.isInService()) list.add(trunk.num);
                }
                // get all oos trunks that are in service pending
                for (Iterator i = oosTrunks.values().iterator(); i.hasNext(); ) {
                    TrunkImpl trunk = (TrunkImpl) i.next();
                    if (trunk.isInService()) {
                        list.add(trunk.num);
                    }
                }
            } else {
                // get all trunks that are in service
                for (Iterator i = trunks.values().iterator(); i.hasNext(); ) {
                    TrunkImpl trunk = (TrunkImpl) i.next();
                    if (trunk.isInService() && !trunk.inActiveCall()) list.add(trunk.num);
                }
            }

            if (!list.isEmpty()) {
                trunkNumbers = new Integer[list.size()];
                list.toArray(trunkNumbers);
            }
            return trunkNumbers;
        }

        /**
         * Lists defined trunks out of service, plus removed trunks still marked as changed and now
         * out of service, so each removal is reported until clearAllOutOfServiceTrunks clears its
         * mark. Null when the list is empty.
         */
        synchronized Integer[] getAllOutOfServiceTrunks() {

            // get all oos trunks
            List list = new ArrayList(oosTrunks.size());
            Integer[] trunkNumbers = null;

            // get all trunks that are not in service pending
            for (Iterator i = trunks.values().iterator(); i.hasNext(); ) {
                TrunkImpl trunk = (TrunkImpl) i.next();
                if (!trunk.isInService()) list.add(trunk.num);
            }
            // get all modified oos trunks that are out of service
            for (Iterator i = ((TrackableCollection) oosTrunks.values()).iterator(true); i.hasNext(); ) {
                TrunkImpl trunk = (TrunkImpl) i.next();
                if (!trunk.isInService()) list.add(trunk.num);
            }

            if (!list.isEmpty()) {
                trunkNumbers = new Integer[list.size()];
                list.toArray(trunkNumbers);
            }
            return trunkNumbers;
        }

        /**
         * Clears the marks for the numbers just sent, so those removals are not listed again.
         */
        synchronized void clearAllOutOfServiceTrunks(Integer[] trunkNumbers) {

            for (int i = 0; i < trunkNumbers.length; i++) {
                oosTrunks.setModified(trunkNumbers[i], false);
            }

        }

        /**
         * Used on a non-primary side: marks each trunk holding a call, so clearCall bumps modcount
         * and queues one more report when the call ends.
         */
        synchronized void delayActiveCallTrunks() {

            for (Iterator i = trunks.values().iterator(); i.hasNext(); ) {
                TrunkImpl trunk = (TrunkImpl) i.next();
                if (trunk.inActiveCall()) trunk.setDelayed(true);
            }

        }

        /**
         * Iterates a snapshot; remove() moves the trunk to the removed map through removeTrunk and
         * ignores one already removed.
         */
        public synchronized Iterator getAllTrunks() {
            return new SerializableIterator(new ArrayList(trunks.values()).iterator()) {

                private Object previous = null;

                public Object next() {
                    previous = null;
                    return previous = super.next();
                }

                public void remove() {
                    if (previous == null) throw new IllegalStateException();
                    try {
                        removeTrunk((Trunk) previous);
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                    previous = null;
                }

            };
        }

        public int getNumTrunks() {
            return trunks.size();
        }

        /**
         * Only a defined trunk can be removed. Its status is set out of service, which stays
         * pending while a call holds it, and the trunk is kept in the removed map.
         */
        public synchronized void removeTrunk(Trunk trunk) {
            trunks.remove(checkTrunk(trunk));
            trunksIterator = trunks.values().iterator();
            trunk.setStatus(TRUNK_OUT_OF_SERVICE);
            oosTrunks.put(((TrunkImpl) trunk).num, trunk);
        }

        /**
         * Uses setStatus0 directly, so removing many trunks gives one modcount bump and one report
         * instead of one per trunk, and none if no trunk actually left service.
         */
        public synchronized void removeAllTrunks() {
            boolean notify = false;
            for (Iterator i = trunks.values().iterator(); i.hasNext(); ) {
                TrunkImpl trunk = (TrunkImpl) i.next();
                i.remove();
                if (trunk.setStatus0(TRUNK_OUT_OF_SERVICE)) notify = true;
                oosTrunks.put(trunk.num, trunk);
            }
            trunksIterator = trunks.values().iterator();
            if (notify) {
                modcount++;
                // report trunk group status
                session.trkgrpStatus(this);
            }
        }

        public final int getCallsInToday() {
            return callsInToday.get();
        }

        public final int getCallsOutToday() {
            return callsOutToday.get();
        }

        public final int getInServiceTimeToday() {
            return 0;
        }

        public final int getInUseInboundTimeToday() {
            return 0;
        }

        public final int getInUseOutboundTimeToday() {
            return 0;
        }

        public final int getAllTrunksInUseTimeToday() {
            return 0;
        }

        /**
         * A queued report still goes out only if modcount differs from sendcount.
         */
        public synchronized void notifyStatus() {
            session.trkgrpStatus(this);
        }

        //------------------------------------------------------------------------------
        // local methods
        //------------------------------------------------------------------------------

        private final Integer checkTrunkNum(int num) {
            // Accepts 0 to TRKNUM_MAX inclusive.
            Integer n = Integer.valueOf(num);
            if (num >= 0 && num <= TRKNUM_MAX) return n;
            IllegalArgumentException e = new IllegalArgumentException
                    ("invalid trunk number: " + num);
            log.log(INVALID_TRUNK_NUM, new Object[] {n, e});
            throw e;
        }

        /**
         * Returns the trunk's number, the key of the trunks map; only defined trunks pass.
         */
        private synchronized Integer checkTrunk(Trunk trunk) {
            if (trunk == null) {
                IllegalArgumentException e = new IllegalArgumentException
                        ("invalid null trunk");
                log.log(UNDEFINED_TRUNK, new Object[] {"null", "null", e});
                throw e;
            }
            if (!trunks.containsValue(trunk)) {
                IllegalArgumentException e = new IllegalArgumentException
                        ("trunk #" + trunk.getGroup().getId() + "." + trunk.getNumber() +
                         " not defined in trunk group #" + id);
                log.log(UNDEFINED_TRUNK, new Object[] {Integer.valueOf(trunk.getNumber()),
                        Integer.valueOf(trunk.getGroup().getId()), e});
                throw e;
            }
            return ((TrunkImpl) trunk).num;
        }

        /**
         * Only the four known trunk states are accepted.
         */
        private void checkTrunkStatus(int status) {
            if (status != TRUNK_OUT_OF_SERVICE &&
                    status != TRUNK_IN_USE_INBOUND &&
                    status != TRUNK_IN_USE_OUTBOUND &&
                    status != TRUNK_IDLE) {
                IllegalArgumentException e = new IllegalArgumentException
                        ("invalid trunk status: " + status);
                log.log(INVALID_TRUNK_STATUS, new Object[] {Integer.valueOf(status), e});
                throw e;
            }
        }

        /**
         * One trunk: its status, the call holding it and the queue on which that call's work runs.
         */
        class TrunkImpl implements Trunk {

            final Integer num;
            private int status;
            /**
             * The call holding this trunk, set when the call is created and cleared when it ends
             * or is aborted.
             */
            private CallImpl call = null;
            /**
             * True while an out-of-service request waits for the current call to end; status keeps
             * the old in-service value meanwhile.
             */
            private boolean delayedOOS = false;
            /**
             * Mark from delayActiveCallTrunks; clearCall uses it to queue one more report.
             */
            private boolean delayed = false;

            // trunk executor queue
            private final QueuedExecutor executorQueue;
            private final String mnemonic;

            private TrunkImpl() {
                num = null;
                executorQueue = null;
                mnemonic = null;
            }

            private TrunkImpl(Integer num, int status) {
                this.num = num;
                this.status = status;

                if(log.isEnabled(DEBUG)) {
                    log.debug("Creating trunk: Trunk number=" + num +
                            ",Trunk group id=" + id + ",Trunk Status=" + statusString());
                }

                // Each trunk has its own queue, so every task of the call on this trunk goes
                // through one queue.
                QueuedExecutor exe =
                        new QueuedExecutor("TRUNKS", log);
                exe.setKeepAliveTime(5000L);     // 5 sec
                executorQueue = exe;
                // Prefix for task names; for example trunk 3 of group 7 gives TRUNK:3_GROUP:7.
                mnemonic = "TRUNK:" + num + "_GROUP:" + id;
            }

            /**
             * Shuts the queue down after its current task once the trunk is garbage collected.
             */
            protected void finalize() {
                executorQueue.shutdownAfterProcessingCurrentTask();
            }

            String statusString() {
                int s = status;
                switch(s) {
                    case TRUNK_OUT_OF_SERVICE:
                        return "OUT_OF_SERVICE";
                    case TRUNK_IN_USE_INBOUND:
                        return "IN_USE_INBOUND";
                    case TRUNK_IN_USE_OUTBOUND:
                        return "IN_USE_OUTBOUND";
                    case TRUNK_IDLE:
                        return "IDLE";
                    default:
                        return "unknown status: " + s;
                }
            }

            /**
             * The task name joins the trunk, call and step parts; for example TRUNK:3_GROUP:7,
             * then _CALL:42_SERVICE:9, then _DONE. An interrupted enqueue drops the task.
             */
            void execute(String mnemonic, Runnable run) {
                try {
                    if(log.isEnabled(DEBUG)) {
                        log.debug("Trunk.executorQueue add task for: " +
                                "Trunk Number=" + num + ",Trunk Group ID=" +
                                getGroup().getId());
                    }
                    executorQueue.execute(this.mnemonic + mnemonic, run);
                } catch (InterruptedException e) {
                    if(log.isEnabled(DEBUG)) {
                        log.debug("Trunk.executorQueue interrupted: Trunk num=" + num +
                                ",Trunk Group id=" + getGroup().getId(), e);
                    }
                }
            }

            /**
             * A non-primary side reports every trunk out of service.
             */
            private synchronized Ged125TrunkStatus initSC(Ged125OutputStream out) {
                // a backup side reports every trunk as out of service
                return new Ged125TrunkStatus(num,
                        primary ? status : TRUNK_OUT_OF_SERVICE);
            }

            /**
             * Makes the trunk busy for isReallyAvailable as soon as a call is created, before it
             * is delivered.
             */
            private synchronized void setCall(CallImpl call) {
                this.call = call;
            }

            /**
             * IDLE to IN_USE_INBOUND keeps the trunk in service, so setStatus queues no report
             * here; only the group's counter moves.
             */
            private synchronized void setInboundCall(CallImpl call) {
                this.call = call;
                setStatus(TRUNK_IN_USE_INBOUND);
                callsInToday.incrementAndGet();
            }

            private synchronized void setOutboundCall(CallImpl call) {
                this.call = call;
                setStatus(TRUNK_IN_USE_OUTBOUND);
                callsOutToday.incrementAndGet();
            }

            /**
             * Only the holding call can clear the trunk, so repeated clears from abort paths and
             * removeCall do nothing after the first. The call is dropped before setStatus so that
             * setStatus0 sees no call and lets a pending out-of-service take effect.
             */
            private synchronized void clearCall(CallImpl call) {
                if (this.call != null && this.call.equals(call)) {
                    this.call = null;
                    setStatus(delayedOOS ? TRUNK_OUT_OF_SERVICE : TRUNK_IDLE);
                    // Trunks marked by delayActiveCallTrunks get one more group report once their
                    // call ends, and the mark is then cleared. The report is queued as setStatus
                    // does, without the group lock, which group methods take before a trunk's.
                    if (delayed) {
                        modcount++;
                        // report trunk group status
                        session.trkgrpStatus(TrunkGroupImpl.this);
                        setDelayed(false);
                    }
                }
            }

            private boolean isInService() {
                return status != TRUNK_OUT_OF_SERVICE;
            }

            //------------------------------------------------------------------------------
            // interface Trunk implementation
            //------------------------------------------------------------------------------

            public int getNumber() {
                return num.intValue();
            }

            public TrunkGroup getGroup() {
                return TrunkGroupImpl.this;
            }

            private TrunkGroupImpl getGroupImpl() {
                return TrunkGroupImpl.this;
            }

            /**
             * Reports only when the trunk moves into or out of service; changes between IDLE and
             * the in-use states are not reported.
             */
            public synchronized void setStatus(int status) {

                checkTrunkStatus(status);
                if (setStatus0(status)) {
                    modcount++;
                    // report trunk group status
                    session.trkgrpStatus(TrunkGroupImpl.this);
                }
            }

            /**
             * Any new status first cancels a pending out-of-service. For example, IN_USE_INBOUND
             * with a call and OUT_OF_SERVICE requested keeps IN_USE_INBOUND, sets the pending flag
             * and returns false; when the call clears, OUT_OF_SERVICE is set again with no call
             * and returns true. IDLE to IN_USE_OUTBOUND returns false with no change of service.
             */
            private synchronized boolean setStatus0(int status) {
                delayedOOS = false;
                final boolean wasInService = isInService();
                final int old = this.status;
                this.status = status;
                final boolean isInService = isInService();
                if (wasInService != isInService) {
                    if (isInService || call == null) {
                        if(log.isEnabled(DEBUG)) {
                            log.debug("Trunk status changed: Trunk num=" + num +
                                    ",Trunk Group id=" + id +
                                    ",Status=" + statusString());
                        }
                        return true;
                    }
                    this.status = old;
                    delayedOOS = true;
                    if(log.isEnabled(DEBUG)) {
                        log.debug("Trunk status changed: Trunk num=" + num +
                                ",Trunk Group id=" + id +
                                ",Status=OUT_OF_SERVICE_PENDING");
                    }
                } else if(old != status) {
                    if(log.isEnabled(DEBUG)) {
                        log.debug("Trunk status changed: Trunk num=" + num +
                                ",Trunk Group id=" + id +
                                ",Status=" + statusString());
                    }
                }
                return false;
            }

            /**
             * A pending out-of-service already reads as out of service.
             */
            public synchronized int getStatus() {
                return delayedOOS ? TRUNK_OUT_OF_SERVICE : status;
            }

            synchronized boolean inActiveCall() {
                return call != null;
            }

            synchronized void setDelayed(boolean delayed) {
                this.delayed = delayed;
            }

            /**
             * Free for a new call only with no call, IDLE status and no pending removal.
             */
            private synchronized boolean isReallyAvailable() {
                return call == null
                        && status == TRUNK_IDLE
                        && !delayedOOS;
            }

        }

    }

    /**
     * One service: its availability, the calls on it by stage, and daily counts.
     */
    class ServiceImpl implements Service
    {
        final Integer  id;
        private boolean available = true;
        /**
         * Calls created but not yet delivered or originated; addInboundCall and addOutboundCall
         * move them on.
         */
        private final Set calls    = new HashSet(TYPICAL_NUM_CALLS);
        private final Set inCalls  = new HashSet(TYPICAL_NUM_CALLS);
        private final Set outCalls = new HashSet(TYPICAL_NUM_CALLS);
        /**
         * Daily counts, changed under the service lock and read without it.
         */
        private int callsInToday  = 0;
        private int callsOutToday = 0;
        private final int handleTimeToday = 0;
        private final int divertedInToday = 0;
        private final int divertedOutToday = 0;

        /**
         * True while an unavailability request waits for the service's calls to end; available
         * stays true meanwhile.
         */
        private boolean delayedOOS = false;
        /**
         * True on a non-primary side while a report waits for the last call to be removed.
         */
        private boolean  delayed = false;


        private ServiceImpl() { id = null; }
        private ServiceImpl(Integer id, boolean available)
        {
            this.id = id;
            this.available = available;

            if ( log.isEnabled(DEBUG) )
            {
                log.debug("Creating service: " +
                          "Service id=" + id +
                          ",Status=" + availableString());
            }

            // Only a service created available queues a report.
            if ( isAvailable() )
                session.serviceStatus(this);
        }

        private ServiceImpl(Integer id)
        {
            this.id = id;

            if ( log.isEnabled(DEBUG) )
            {
                log.debug("Creating service: " +
                          "Service id=" + id +
                          ",Status=" + availableString());
            }

            session.serviceStatus(this);
        }


        private String availableString()
        {
            return ((available ? "AVAILABLE" : "UNAVAILABLE"));
        }

        /**
         * A non-primary side reports the service as unavailable, together with the current inbound
         * and outbound call counts.
         */
        private synchronized void initSC(Ged125InitServiceCtrlReq msg,
                                         Ged125OutputStream out)
            throws IOException
        {
            Ged125Message imsg =
               new Ged125InitServiceCtrlService( msg, id.intValue(),
                                                (primary ?  available : false),
                                                getCallsInNow(),
                                                getCallsOutNow());

            out.writeMSG( imsg );
        }


        private synchronized void addCall(CallImpl call)
        {  calls.add(call); }

        private synchronized void addInboundCall(CallImpl call)
        {
            calls.remove(call);
            inCalls.add(call);
            callsInToday++;
        }

        private synchronized void addOutboundCall(CallImpl call)
        {
            calls.remove(call);
            outCalls.add(call);
            callsOutToday++;
        }

        /**
         * Leaving the service re-applies a pending unavailability. For example, with two calls
         * setAvailable(false) goes pending; removing the first call pends again; removing the
         * second finds all sets empty, makes the service unavailable and queues a report.
         */
        private synchronized void removeCall(CallImpl call)
        {
            calls.remove(call);
            inCalls.remove(call);
            outCalls.remove(call);
            if (delayedOOS) setAvailable(false);

            // A status report put off by notifyStatus on a non-primary side is tried again on each
            // removal; notifyStatus sends it once no call is left, and puts it off again till then.
            if (delayed) { notifyStatus(); }
        }


        public int getId()
        {
            return id;
        }


        public synchronized void setAvailable(boolean available)
        {
            if ( setAvailable0(available) ){
                session.serviceStatus(this);
            }
        }

        /**
         * Any request first cancels a pending unavailability, so setAvailable(true) while pending
         * clears it without a report. Going unavailable with calls present flips the flag back and
         * marks it pending. A change that takes effect returns true so the caller queues a report.
         */
        private synchronized boolean setAvailable0(boolean available){
            delayedOOS = false;
            boolean wasAvailable = isAvailable();
            this.available = available;
            if (wasAvailable != isAvailable() ){
                if ( available ||
                    (calls.isEmpty()&&inCalls.isEmpty() && outCalls.isEmpty()))
                {
                    if ( log.isEnabled(DEBUG) )
                    {
                        log.debug("Service status changed: " +
                                  "Service id=" + id +
                                  ",Status=" + availableString());
                    }
                    return true;
                }
                else {
                    // Calls are still active: keep the old status until they end
                    this.available = !this.available;
                    delayedOOS = true;

                    if ( log.isEnabled(DEBUG) )
                    {
                        log.debug("Service status changed: " +
                                  "Service id=" + id +
                                  ",Status=" + "UNAVAILABLE_PENDING");
                    }
                }
            }
            return false;
        }

        /**
         * A primary side queues the report at once; a non-primary side queues it only once no call
         * is left, and otherwise marks it as put off.
         */
        public synchronized void notifyStatus(){
            delayed = false;
            if ( primary) session.serviceStatus(this);

            else{

                if ( calls.isEmpty() && inCalls.isEmpty()
                    && outCalls.isEmpty()){

                    session.serviceStatus(this);
                }
                else delayed = true;
            }
        }

        /**
         * Returns the stored flag, which stays true while an unavailability is pending.
         */
        public boolean isAvailable(){
            return available;
        }

        /**
         * Usable for a new call only if available with nothing pending.
         */
        private boolean isReallyAvailable(){
            return available && ! delayedOOS;
        }


        /**
         * Current counts are set sizes, read without the service lock.
         */
        public final int getCallsInNow()   { return inCalls.size();  }
        public final int getCallsOutNow()  { return outCalls.size(); }
        public final int getCallsInToday() { return callsInToday;    }
        public final int getCallsOutToday(){ return callsOutToday;   }
        public final int getCallsHandledToday()
            { return callsInToday + callsOutToday; }
        public final int getHandleTimeToday(){return 0;}
        public final int getDivertedInToday(){return 0;}
        public final int getDivertedOutToday(){return 0;}

    }

    /**
     * Base of both call kinds: ties a call to its trunk, group and service, keeps its call data,
     * and runs its steps on the trunk's queue.
     */
    abstract class CallImpl implements Call
    {

        /**
         * Call Id.
         */
        protected final Integer              id;
        /**
         * Key for the call data context and call legs; set by setMediaId and null until then.
         */
        protected       Object               mediaId   = null;
        protected final TrunkGroupImpl.TrunkImpl trunk;
        protected final TrunkGroupImpl       group;
        protected final ServiceImpl          service;

        /**
         * Call initialization flag.
         */
        protected boolean initialized = false;
        /**
         * Call cleared flag.
         */
        protected boolean cleared     = false;
        /**
         * Set by abort; later aborts return false and the subclass reports no second abort.
         */
        protected boolean aborted     = false;
        /**
         * Call done flag.
         */
        protected boolean done        = false;
        /**
         * Meaningful only once the call is initialized; before that isInbound and isOutbound both
         * return false.
         */
        protected boolean inbound     = true;


        /**
         * The ani field is written only by the connector's setANI and updateANI; the call's own
         * setANI goes to the data context instead.
         */
        protected String ani          = null;
        protected byte[] uui          = null;
        protected String dnis         = null;

        /**
         * Eleven slots: slot 0 is unused, and slots 1 to 10 hold call variables, each with its own
         * change mark.
         */
        protected volatile TrackableList variables =
            Collections.synchronizedTrackableList
                (new TrackableArrayList(11));

        /**
         * Maps a name to a String for a scalar or a TrackableArrayList for an array.
         */
        protected volatile TrackableMap  expVariables =
            Collections.synchronizedTrackableMap
                (new TrackableHashMap(16));


        /**
         * This call's stream to the peer, taken at creation. Abort sets it to null, and later
         * sends then abort the call or drop the message.
         */
        protected Ged125OutputStream out;

        private final String mnemonic;

        CallImpl()
        {
            id      = null;
            group   = null;
            trunk   = null;
            service = null;
            mnemonic = null;
        }


        CallImpl(Integer id, TrunkGroupImpl.TrunkImpl trunk,
                             ServiceImpl service,
                             Ged125OutputStream out)
        {
            this.id = id;
            this.group = trunk.getGroupImpl();
            this.trunk = trunk;
            this.service = service;
            this.out = out;

            // Registers with service and trunk before the call is in the provider map; createCall
            // holds the group and service locks meanwhile.
            service.addCall(this);
            trunk.setCall(this);

            // Fills the eleven slots, then clears the marks so the empty values do not count as
            // changes.
            for( int i = 0; i <= 10; i++){
                variables.add(null);
            }
            variables.setModified(false);


            if ( log.isEnabled(DEBUG) )
            {
                log.debug("Creating call: " +
                          "Call id=" + id +
                          ",Trunk num=" + trunk.getNumber() +
                          ",Trunk Group id=" + group.id +
                          ",Service id=" + service.getId());
            }


            mnemonic = "_CALL:" + id + "_SERVICE:" + service.getId();
        }


        /**
         * All of a call's work goes through its trunk's queue.
         */
        void execute(String mnemonic, Runnable run) {
            trunk.execute( this.mnemonic + mnemonic, run);
        }

        void processMessage(Ged125Message msg, Ged125OutputStream out) {

        }



        /**
         * Frees the trunk even when already aborted. Returns false if the call was aborted or
         * cleared; otherwise drops the stream, logs and marks the call aborted. The call stays in
         * the provider map.
         */
        protected synchronized boolean abort(boolean lost)
        {
            if ( trunk != null ) {
                trunk.clearCall(this);
            }

            if ( log.isEnabled(DEBUG) )
            {
                log.debug("CallImpl.abort("+lost+"): " +
                          "Call id=" + id +
                          ",Media id=" + getMediaId());

            }

            if ( log.isEnabled(DEBUG) )
            {
                log.debug("CallImpl.abort: " + "Clear call here");
            }

            if( aborted || cleared )
            {

                if ( log.isEnabled(DEBUG) )
                {
                    log.debug("CallImpl.abort(" + lost + ") - done(false): " +
                              "Call id=" + id +
                              ",Media id=" + getMediaId());
                }

                return false;
            }

            out = null;

            log.log(ABORTING_CALL, new Object[] {id, getMediaId(),
                    trunk.num, group.id, service.id});
            aborted     = true;

            if ( log.isEnabled(DEBUG) )
            {
                log.debug("CallImpl.abort(" + lost + ") - done(true): " +
                          "Call id=" + id +
                          ",Media id=" + getMediaId());
            }

            return true;
        }

        public int getId()
        {
            return id;
        }

        public void setMediaId(Object mediaId)
        {
            this.mediaId = mediaId;
        }

        public Object getMediaId()
        {
            return mediaId;
        }

        public Trunk getTrunk()
        {
            return trunk;
        }

        public Service getService()
        {
            return service;
        }

        /**
         * Allowed only before initialization. A value over 40 characters is cut to its first 40,
         * and a null value throws NullPointerException at the length check. The value goes to the
         * data context through the connector, if any.
         */
        public synchronized void setANI(String ani)
        {
            checkInitialized(false);

            if ( ani.length() > 40 )
            {
                log.log(TRUNCATING_ANI,
                        new Object[] {ani, id, getMediaId()});
                ani = ani.substring(0, 40);
            }

            CallDataConnector cdc = getConnector(this);

            if ( cdc != null )
            {
                cdc.setContextANI(ani);

                if ( log.isEnabled(DEBUG) )
                {
                    log.debug("Call.setANI(" + ani + "): " +
                              "Call id=" + id +
                              ",Media id=" + getMediaId());
                }
            }
            else
            {
                if ( log.isEnabled(DEBUG) )
                {
                    log.debug("Call.setANI(" + ani + "): " +
                              "call data connector not found " +
                              "Call id=" + id +
                              ",Media id=" + getMediaId());
                }
            }
        }

        /**
         * Used for values from incoming messages: null is ignored and no initialization check
         * applies.
         */
        protected synchronized void updateANI(String ani)
        {
            if ( ani != null )
                {
                    CallDataConnector cdc = getConnector(this);

                    if ( cdc != null )
                    {
                        cdc.updateContextANI(ani);

                        if ( log.isEnabled(DEBUG) )
                        {
                            log.debug("Call.updateANI(" + ani + "): " +
                                      "Call id=" + id +
                                      ",Media id=" + getMediaId());
                        }
                    }
                    else
                    {
                        if ( log.isEnabled(DEBUG) )
                        {
                            log.debug("Call.updateANI(" + ani + "): " +
                                      "call data connector not found " +
                                      "Call id=" + id +
                                      ",Media id=" + getMediaId());
                        }
                    }
                }
        }

        public String getANI()
        {
            return ani;
        }

        public synchronized void setUserToUserInfo(byte[] uui)
        {
            checkInitialized(false);
            // Copied on the way in and on the way out, so callers cannot change the stored bytes.
            this.uui = (uui == null ? null : uui.clone());

            if ( log.isEnabled(DEBUG) )
            {
                log.debug("Call.setUserToUserInfo(" + uui + ") " +
                          "Call id=" + id +
                          ",Media id=" + getMediaId());
            }
        }

        public byte[] getUserToUserInfo()
        {
            return (uui == null ? null : uui.clone());
        }

        public synchronized void setDNIS(String dnis)
        {
            checkInitialized(false);
            this.dnis = dnis;

            if ( log.isEnabled(DEBUG) )
            {
                log.debug("Call.setDNIS(" + dnis + ") " +
                          "Call id=" + id +
                          ",Media id=" + getMediaId());
            }
        }

        public String getDNIS()
        {
            return dnis;
        }

        /**
         * The index must be 1 to 10 and the value at most 40 characters, with null becoming an
         * empty string. The value goes to the data context, not to the local list.
         */
        public synchronized void setVariable(int index, String value)
        {
            index = checkVariableIndex(index);
            value = checkVariableValue(index, value);

            CallDataConnector cdc = getConnector(this);

            if ( cdc != null )
            {
                cdc.setContextCallVariable(index, value);

                if ( log.isEnabled(DEBUG) )
                {
                    log.debug("Call.setVariable(" +
                              index + "," + value + "): " +
                              "Call id=" + id +
                              ",Media id=" + getMediaId());
                }
            }
            else
            {
                if ( log.isEnabled(DEBUG) )
                {
                    log.debug("Call.setVariable(" +
                              index + "," + value + "): " +
                              "call data connector not found " +
                              "Call id=" + id +
                              ",Media id=" + getMediaId());
                }
            }
        }

        /**
         * A null value means the message left that slot empty; the context keeps its value.
         */
        protected synchronized void updateVariable(int index, String value)
        {
            if ( value != null )
                {
                    CallDataConnector cdc = getConnector(this);

                    if ( cdc != null )
                    {
                        cdc.updateContextCallVariable(index, value);

                        if ( log.isEnabled(DEBUG) )
                        {
                            log.debug("Call.updateVariable(" +
                                      index + "," + value + "): " +
                                      "Call id=" + id +
                                      ",Media id=" + getMediaId());

                        }
                    }
                    else
                    {
                        if ( log.isEnabled(DEBUG) )
                        {
                            log.debug("Call.updateVariable(" +
                                      index + "," + value + "): " +
                                      "call data connector not found " +
                                      "Call id=" + id +
                                      ",Media id=" + getMediaId());

                        }

                    }
                }
        }

        /**
         * Reads the local list, which connector calls fill.
         */
        public String getVariable(int index)
        {
            return (String)variables.get(checkVariableIndex(index));
        }

        /**
         * Read-only view of all eleven slots, slot 0 included.
         */
        public List getAllVariables()
        {
            return Collections.unmodifiableList(variables);
        }

        /**
         * Returns null when no slot is marked. Otherwise it returns an array of ten where slot i
         * sits at position i-1 and unmarked slots are null; for example marks on 2 and 5 fill
         * positions 1 and 4.
         */
        String[] getModifiedVariables()
        {
            synchronized(variables) {

                ListIterator i = variables.listIterator(true);
                if ( log.isEnabled(DEBUG) )
                {
                    log.debug("getModifiedVariables: Printing the Variables list here: " + variables);

                }

                if(i.hasNext())
                {

                    String[] vars = new String[10];

                    while (i.hasNext()) {

                        vars[i.nextIndex() - 1] = (String)i.next();
                    }

                    if ( log.isEnabled(DEBUG) )
                    {
                        log.debug("getModifiedVariables: Printing the Output Variables list here: " + vars);

                    }
                    return vars;
                }
            }
            return null;
        }

        /**
         * The name check also registers the name provider-wide and refuses a name that currently
         * holds an array; values over 210 characters throw.
         */
        public synchronized void setExpVariable(String name, String value)
        {
            checkExpVariableName(name, true);
            checkExpVariableValue(name,value);

            CallDataConnector cdc = getConnector(this);

            if ( cdc != null )
            {
                cdc.setContextExpVariable(name, value);

                if ( log.isEnabled(DEBUG) )
                {
                    log.debug("Call.setExpVariable(" +
                              name + "," + value + "): " +
                              "Call id=" + id +
                              ",Media id=" + getMediaId());
                }
            }
            else
            {
                if ( log.isEnabled(DEBUG) )
                {
                    log.debug("Call.setExpVariable(" +
                              name + "," + value + "): " +
                              "call data connector not found " +
                              "Call id=" + id +
                              ",Media id=" + getMediaId());
                }
            }
        }

        /**
         * Same checks for one element of an array variable; a name holding a scalar is refused.
         */
        public synchronized void setExpVariable(String name,
                                                int    index,
                                                String value)
        {
            checkExpVariableName(name, false);
            checkExpVariableIndex(name, index);
            checkExpVarArrayValue(name, index, value);

            CallDataConnector cdc = getConnector(this);

            if ( cdc != null )
            {
                cdc.setContextExpVariable(name, index, value);

                if ( log.isEnabled(DEBUG) )
                {
                    log.debug("Call.setExpVariable(" +
                              name + "," + index + "," + value + "): " +
                              "Call id=" + id +
                              ",Media id=" + getMediaId());
                }
            }
            else
            {
                if ( log.isEnabled(DEBUG) )
                {
                    log.debug("Call.setExpVariable(" +
                              name + "," + index + "," + value + "): " +
                              "call data connector not found " +
                              "Call id=" + id +
                              ",Media id=" + getMediaId());
                }
            }
        }

        /**
         * Sets the elements from last to first, each through the same checks; a null or empty list
         * does nothing.
         */
        public synchronized void setExpVariableList(String name, List values){

            if(values == null || values.isEmpty()) return;

            synchronized(expVariables)
            {
                for(int i=values.size()-1; i>=0; i--)
                {

                    setExpVariable(name,i,(String)values.get(i));
                }
            }
        }

        /**
         * var.id is the provider-wide registration index; an index with no name throws
         * IndexOutOfBoundsException, which is logged as an unregistered variable. Scalar and array
         * entries go to the context; any other kind is logged.
         */
        protected synchronized void updateExpVariable(Ged125ExpCallVariable var)
        {
            if ( var != null )
            {

                try
                {

                    String                     var_id = (String)eccVariables.get(var.id);
                    CallDataConnector               cdc = getConnector(this);

                    if ( var instanceof Ged125ExpCallVarValue )
                    {
                        String value = ((Ged125ExpCallVarValue)var).value;

                        if ( cdc != null )
                        {

                            cdc.updateContextExpVariable(var_id, value);

                            if ( log.isEnabled(DEBUG) )
                            {

                                log.debug("Call.updateExpVariable(" +
                                          var_id + "," + value + "): " +
                                          "Call id=" + id +
                                          ",Media id=" + getMediaId());

                            }
                        }
                        else
                        {

                            if ( log.isEnabled(DEBUG) )
                            {

                                 log.debug("Call.updateExpVariable(" +
                                          var_id + "," + value + "): " +
                                          "call data connector not found " +
                                          "Call id=" + id +
                                           ",Media id=" + getMediaId());

                            }
                        }
                    }
                    else
                        if ( var instanceof Ged125ExpCallVarArray )
                        {
                            Ged125ExpCallVarArray array = (Ged125ExpCallVarArray)var;
                            int           index = array.index;
                            String        value = array.value;

                            if ( cdc != null )
                            {

                                cdc.updateContextExpVariable(var_id, index, value);

                                if ( log.isEnabled(DEBUG) )
                                {

                                    log.debug("Call.updateExpVariable(" +
                                          var_id  + "," + index + "," + value + "): " +
                                          "Call id=" + id +
                                          ",Media id=" + getMediaId());
                                }
                            }
                            else
                            {

                                if ( log.isEnabled(DEBUG) )
                                {
                                    log.debug("Call.updateExpVariable(" +
                                          var_id + "," + index + "," + value +  "): " +
                                          "call data connector not found " +
                                          "Call id=" + id +
                                          ",Media id=" + getMediaId());

                                }
                            }
                        }
                        else
                        {

                            log.log(UNEXPECTED_ECC_FIELD,
                                    new Object[] {var, var.getClass().getName(),
                                                  id, getMediaId()});
                        }
                }
                catch(IndexOutOfBoundsException e)
                {

                    log.log(UNREGISTERED_ECC_VAR,
                            new Object[] {Integer.valueOf(var.id), id, getMediaId()});

                }
            }
        }

        /**
         * The name check registers the name as a side effect and throws if the name holds an
         * array; an unset name gives null.
         */
        public String getExpVariable(String name)
        {
            synchronized(expVariables)
            {
                Object o = checkExpVariableName(name, true);
                if ( o instanceof String ){
                    return (String)o;
                }
            }
            return null;
        }

        /**
         * Null when unset or past the array's end; throws if the name holds a scalar or the index
         * is negative.
         */
        public String getExpVariable(String name, int index)
        {
            synchronized(expVariables)
            {
                Object o = checkExpVariableName(name, false);
                checkExpVariableIndex(name, index);
                if ( o instanceof TrackableArrayList ){
                    TrackableArrayList list = (TrackableArrayList)o;
                    if ( index < list.size() )
                    {
                        return (String)list.get(index);
                    }
                }
            }
            return null;

        }

        /**
         * Read-only view of the live array, null when unset; a scalar name throws.
         */
        public List getExpVariableList(String name)
        {
            synchronized(expVariables)
            {
                Object o = checkExpVariableName(name, false);
                if ( o instanceof TrackableArrayList ){
                    return Collections.unmodifiableList((TrackableList)o);
                }
            }
            return null;
        }

        /**
         * Copies the map; arrays are wrapped read-only but still reflect later changes to their
         * lists.
         */
        public Map getAllExpVariables()
        {
            HashMap map = new HashMap(expVariables);
            Iterator i = map.entrySet().iterator();

            while ( i.hasNext() )
            {
                Map.Entry e = 
                    (Map.Entry)i.next();

                if ( e.getValue() instanceof TrackableArrayList )
                {
                    e.setValue(Collections.
                               unmodifiableList((TrackableArrayList)e.getValue()));
                }
            }

            return Collections.unmodifiableMap(map);
        }

        /**
         * Only marked entries count. A scalar gives one value entry with the name's provider
         * index; an array gives one entry per marked element. For example scalar x at index 4
         * gives (4, value); array y at index 2 with elements 0 and 3 marked gives (2, 0, ...) and
         * (2, 3, ...). A name no longer registered gets index -1.
         */
        Ged125ExpCallVariable[] getModifiedExpVariables()
        {
            synchronized(expVariables)
            {
				Iterator i =
                    ((TrackableSet)expVariables.entrySet()).iterator(true);

                if ( i.hasNext() )
                {
                    List list = new ArrayList(expVariables.size());

                    while ( i.hasNext() )
                    {
                        TrackableMap.TrackableEntry e =
                            (TrackableMap.TrackableEntry)i.next();
                        String    name = (String)e.getKey();
                        int         id = eccVariables.indexOf(name);

                        if ( e.getValue() instanceof String )
                        {

                            list.add(new Ged125ExpCallVarValue(id, (String)e.getValue()));
                        }
                        else
                        {
                            if ( e.getValue() instanceof TrackableArrayList )
                            {
                                TrackableArrayList tlist = (TrackableArrayList)e.getValue();
                                ListIterator j = tlist.listIterator(true);
								while ( j.hasNext() )
                                {
                                    list.add(new Ged125ExpCallVarArray
                                             (id, (short)j.nextIndex(),
                                              (String)j.next()));
                                }
                            }
                        }
                    }

                    if ( list.isEmpty() )
                    {
                        return null;
                    }

                    Ged125ExpCallVariable[] eccs = new Ged125ExpCallVariable[list.size()];
                    list.toArray(eccs);

                    return eccs;
                }
            }

            return null;
        }

        public synchronized boolean isInbound()
        {
            return initialized && inbound;
        }

        public synchronized boolean isOutbound()
        {
            return initialized && !inbound;
        }

        public synchronized boolean wasCleared()
        {
            return cleared;
        }

        /**
         * Allowed once; moves the call into the service's inbound set and marks the trunk in use
         * inbound, counting the call for both.
         */
        public synchronized void delivered()
        {
            checkInitialized(false);
            initialized = true;
            inbound     = true;

            if ( log.isEnabled(DEBUG) )
            {
                log.debug("Call.delivered(): " +
                          "Call id=" + id +
                          ",Media id=" + getMediaId());
            }


            service.addInboundCall(this);
            trunk.setInboundCall(this);

        }

        /**
         * Outbound counterpart of delivered: moves the call to the outbound set and marks the
         * trunk in use outbound.
         */
        public synchronized void originated()
        {
            checkInitialized(false);
            initialized = true;
            inbound     = false;

            if ( log.isEnabled(DEBUG) )
            {

                log.debug("Call.originated(): " +
                          " Call id=" + id +
                          ",Media id=" + getMediaId());
            }

            service.addOutboundCall(this);
            trunk.setOutboundCall(this);

        }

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

            // A second clear throws. Only the flag is set here; subclasses go on to schedule
            // removal.
            checkCleared();
            checkCause(cause);

            if (log.isEnabled(DEBUG)) {
                log.debug("Call.cleared(" + CAUSE.toString(cause) +
                          "): Call id=" + id + ",Media id=" + getMediaId());
            }

            cleared = true;
        }

        /**
         * Removes this call's connector and call data context,
         * and wakes a thread waiting for a call transfer.
         */
        public void cleanup() {
            // Removes the connector. The context is removed, and one thread waiting on
            // callTransferred is woken, only if both a connector and a media id exist.
            CallDataConnector cdc = (CallDataConnector)connectors.remove(this);
            Object mediaId = getMediaId();
            if (cdc != null && mediaId != null) {
                cdc.removeCallDataContext(mediaId.toString());
                if (log.isEnabled(DEBUG)) {
                    log.debug("Call.cleanup:  after removeCallDataContext Call id=" + id + ",Media id=" + mediaId.toString());
                }
                synchronized(SubsystemGED125.instance().callTransferred) {
                    if (log.isEnabled(DEBUG)) {
                        log.debug("Notifying transferred event for contactid " + id);
                    }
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
            // Queues removal on the trunk queue once; later calls do nothing.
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
            if (this.initialized != initialized) {
                IllegalStateException e = new IllegalStateException(initialized ? "not " : "already initialized");
                log.log((initialized ? CALL_NOT_INIT : CALL_ALREADY_INIT), new Object[] {id, getMediaId(), e});
                throw e;
            }
        }

        /**
         * Checks the call cleared status.
         *
         * @throws IllegalStateException if
         * the call status is "cleared".
         */
        protected synchronized void checkCleared() {
            if (cleared) {
                throw new IllegalStateException("already cleared");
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
            // Valid indexes are 1 to 10.
            if (index >= 1 && index <= 10) {
                return index;
            }
            IllegalArgumentException e = new IllegalArgumentException("invalid call variable index #" + index);
            log.log(INVALID_VAR_ID, new Object[] {Integer.valueOf(index), id, getMediaId(), e});
            throw e;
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
            // Null becomes an empty string; a value over 40 characters throws.
            if (value != null) {
                if (value.length() > 40) {
                    IllegalArgumentException e = new IllegalArgumentException
                        ("invalid value \"" + value + "\" for call variable #" + index);
                    log.log
                        (INVALID_VAR_LENGTH, new Object[] {Integer.valueOf(index), value, Integer.valueOf(value.length()), id, getMediaId(), e});
                    throw e;
                }
            }
            else {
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

            // Every check registers the name provider-wide, so reading or writing a new name adds
            // it to the registration list. A name holding an array fails when a scalar is
            // expected, and the other way round; an unset name passes.
            registerExpCallVariable(name);

            Object o = expVariables.get(name);

            if (o instanceof TrackableArrayList) {
                if (scalar) {
                    IllegalArgumentException e = new IllegalArgumentException
                        ("invalid type \"array\" for expanded call variable #" + name);
                    log.log
                        (INVALID_ECC_TYPE, new Object[] {name, "array", id, getMediaId(), e});
                    throw e;
                }
            }
            else if (o instanceof String) {
                if (!scalar) {
                    IllegalArgumentException e = new IllegalArgumentException
                        ("invalid type \"scalar\" for expanded call variable #" + name);
                    log.log
                        (INVALID_ECC_TYPE, new Object[] {name, "scalar", id, getMediaId(), e});
                    throw e;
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

            // Only negative indexes are refused.
            if (index >= 0 && index <= Integer.MAX_VALUE) {
                return index;
            }

            IllegalArgumentException e = new IllegalArgumentException
                ("invalid index \"" + index + "\" for expanded call variable #" + name);
            log.log
                (INVALID_ECC_ID, new Object[] {name, Integer.valueOf(index), id, getMediaId(), e});
            throw e;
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
                // Up to 210 characters; null becomes an empty string.
                if (value.length() > 210) {
                    IllegalArgumentException e = new IllegalArgumentException
                        ("invalid value \"" + value + "\" for expanded call variable #" + name);
                    log.log
                        (INVALID_ECC_LENGTH, new Object[] {name, value, Integer.valueOf(value.length()), id, getMediaId(), e});
                    throw e;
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
                if (value.length() > 210) {
                    IllegalArgumentException e = new IllegalArgumentException
                        ("invalid value \"" + value + "\" for " +
                         "expanded call variable #" + name + "[" + index + "]");
                    log.log
                        (INVALID_ECC_ARRAY_LENGTH, new Object[] {name, Integer.valueOf(index), value, Integer.valueOf(value.length()), id, getMediaId(), e});
                    throw e;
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
            // CAUSE_FIRST to CAUSE_LAST inclusive.
            if (cause >= CAUSE_FIRST && cause <= CAUSE_LAST) {
                return;
            }
            IllegalArgumentException e = new IllegalArgumentException("invalid clearing cause: " + cause);
            log.log(INVALID_CAUSE, new Object[]{Integer.valueOf(cause), id, getMediaId(), e});
            throw e;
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
         * Caller-entered digits with a change mark. The connector writes it, and outgoing messages
         * read it through getModifiedCED.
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

            // Null passes; over 40 characters throws. The value goes to the data context, not to
            // the ced field.
            checkCED(ced);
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
            // Returns the value only while it is marked. Senders clear the mark after a successful
            // write, so each value goes out once.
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
                if (ced.length() > 40) {
                    IllegalArgumentException e = new IllegalArgumentException("invalid caller-entered digits: " + ced);
                    log.log(INVALID_CED_LENGTH, new Object[]{ced, Integer.valueOf(ced.length()), id, getMediaId(), e});
                    throw e;
                }
            }
        }

        /**
         * A new connector replaces any earlier one in the map.
         */
        CallDataConnector setConnector(CallDataContext context) {
            ConnectorImpl connector = new ConnectorImpl(context);
            connectors.put(this, connector);
            return connector;
        }

        /**
         * The ConnectorImpl class is the implementation of the CallDataConnector interface.
         */
        private class ConnectorImpl implements CallDataConnector, CallDataConstants {
            /**
             * Volatile because setCallDataContext may swap it while other threads use it.
             */
            private volatile CallDataContext context;

            ConnectorImpl(CallDataContext context) {
                if (context == null) {
                    throw new IllegalArgumentException("context argument is null");
                }
                this.context = context;
            } //  End of constructor ConnectorImpl

            /**
             * A null context is ignored.
             */
            public void setCallDataContext (CallDataContext context) {
                if (context != null) {
                    this.context = context;
                }
                if (log.isEnabled(DEBUG)) 
                    log.debug("CallDataConnector.setCallDataContext(" + context + "): Call id=" +
                              getId() + ",Media id=" + getMediaId());
            } //  End of setCallDataContext

            /**
             * Failures are logged at debug level only.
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
                // Context slots: ANI in 2, CED in 3, call variables from 4 on.
                context.setVariable(2, ani);
                if (log.isEnabled(DEBUG)) 
                    log.debug("CallDataConnector.setContextANI(" + ani + "): Call id=" + getId() + ",Media id=" + getMediaId());
            } //  End of setContextANI

            public void updateContextANI(String ani) {
                context.updateVariable(2, ani);
                if (log.isEnabled(DEBUG)) 
                    log.debug("CallDataConnector.updateContextANI(" + ani + "): Call id=" + getId() + ",Media id=" + getMediaId());
            } //  End of updateContextANI

            /**
             * Ignored once the call is initialized; otherwise cut to 40 characters.
             */
            public void setANI(String ani) {
                synchronized (ExtendedCallImpl.this) {
                    if (initialized) {
                        if (log.isEnabled(DEBUG)) 
                            log.debug("CallDataConnector.setANI(" + ani + "): already initialized. Ignored.");
                    } else {
                        if (ani.length() > 40) {
                            log.log(TRUNCATING_ANI, new Object [] {ani,id,getMediaId()});
                            ExtendedCallImpl.this.ani = ani.substring(0, 40);
                        } else {
                            ExtendedCallImpl.this.ani = ani;
                        }
                        if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.setANI(" + ani + "): Call id=" + getId() + ",Media id=" + getMediaId());
                    }
                }
            } //  End of setANI

            /**
             * No initialization check and no truncation; null is ignored.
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

            /**
             * Stores and marks the value so the next outgoing new call or result message carries
             * it.
             */
            public void setCED(String ced) {
                synchronized (ExtendedCallImpl.this) {
                    checkCED(ced);
                    synchronized (ExtendedCallImpl.this.ced) {
                        ExtendedCallImpl.this.ced.setObject(ced);
                        ExtendedCallImpl.this.ced.setModified(true);
                    }
                    if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.setCED(" + ced + "): Call id=" + getId() + ",Media id=" + getMediaId());
                }
            }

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
                // For example call variable 10 goes to slot 13.
                context.setVariable((4 - 1) + index, value);
                if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.setContextCallVariable(" + index + "," + value + "): Call id=" + getId() + ",Media id=" + getMediaId());
            } //  End of setContextCallVariable

            public void updateContextCallVariable(int index, String value) {
                context.updateVariable((4 - 1) + index, value);
                if (log.isEnabled(DEBUG)) log.debug("CallDataConnector.updateContextCallVariable(" + index + "," + value + "): Call id=" + getId() + ",Media id=" + getMediaId());
            } //  End of updateContextCallVariable
            /**
             * Validated and marked, so getModifiedVariables includes it in the next message.
             */
            public void setCallVariable(int index, String value) {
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
             * For incoming values: no index or length check, null skipped, slot marked.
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
            /**
             * Refuses a name that holds an array, checks the length, then stores and marks the
             * value.
             */
            public void setExpVariable(String name, String value) {
                synchronized (ExtendedCallImpl.this) {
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

            /**
             * No type check: an array held under the name is replaced by the scalar.
             */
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

            /**
             * An unset or scalar name gets a new list with capacity at least 10. For example index
             * 12 on a new name: capacity 12, padded to 13 unmarked nulls, then element 12 set and
             * marked, and the map entry marked.
             */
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
                            list = new TrackableArrayList(index<10 ? 10 : index);
                            expVariables.put(name, list);
                        }
                        setSize(list, index + 1);       
                        list.set(index, value);
                        list.setModified(index, true);
                        expVariables.setModified(name, true);
                        if (log.isEnabled(DEBUG)) 
                            log.debug("CallDataConnector.setExpVariable(" + name + "," + index + "," + 
                                            value + "): Call id=" + getId() +  ",Media id=" + getMediaId());
                    }
                }
            }//  End of setExpVariable

            /**
             * Same as above without checks; a scalar under the name is replaced by a list.
             */
            public void updateExpVariable(String name, int index, String value) {
                synchronized (ExtendedCallImpl.this) {
                    if (value != null) {
                        synchronized (expVariables) {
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

            public void removeExpVariables() {
                context.removeExpVariables();
            }

        } //  End of inner class ConnectorImpl


    } // End of Inner Abstract Class ExtendedCallImpl 

    /**
     * The CallRoutingCallImpl class is the implementation of the CallRoutingCall interface.
     */
    class CallRoutingCallImpl extends ExtendedCallImpl implements CallRoutingCall {

        private CallRoutingCallImpl(Integer id, TrunkGroupImpl.TrunkImpl trunk, ServiceImpl service, Ged125OutputStream out) {
            super(id,trunk,service,out);
        }


        private CallRoutingCallImpl() {
        }

        /**
         * Removal is queued even if the clear itself throws.
         */
        public synchronized void cleared(int cause) {
            try {
                super.cleared(cause);
            } finally {
                done();
            }
        }

        public final Route getRoute()
            throws RouteException, InterruptedException {
            return getRoute(0);
        }

        /**
         * After the state and timeout checks it throws UnspecifiedRoutingFailureException.
         */
        public Route getRoute(long timeout)
            throws RouteException, InterruptedException {
            checkInitialized(true);
            checkCleared();
            if ( timeout < 0 ) {
                throw new IllegalArgumentException("invalid negative timeout: "+timeout);
            }
            throw new UnspecifiedRoutingFailureException("not supported yet");
        }

    }

	/**
	 * Service control call; builds and sends the outgoing messages of a call
	 * (instructions, new call, failure notices, event reports, script and
	 * microapp results) and logs encoding or session failures.
	 */
    class ServiceControlCallImpl extends ExtendedCallImpl implements ServiceControlCall {
        /**
         * Chooses the first message once the callback is set: a request for instructions if true,
         * a new call otherwise.
         */
        private final boolean preRouted;
        /**
         * Set once by setCallback; the queued request runnables call it.
         */
        private ServiceControlCallback callback = null;

        /**
         * Number for the next outgoing message; raised only after a successful write.
         */
        private int sendSeqNo = 1;
        /**
         * Number expected on the next incoming message. For example, with 3 expected, a message
         * numbered 4 is refused and 3 stays expected.
         */
        private int receiveSeqNo = 1;

        /**
         * Event code for the report sent when the call is cleared: abandon once the first message
         * went out, disconnect again after each request from the peer.
         */
        private int clearedEventCode = EVENT_CODE_DISCONNECT;

        /**
         * Pending script and microapp requests by invoke id, so a cancel can find them.
         */
        private final Map requests = new HashMap(8);
        private ConnectRequestImpl connectReq = null;
        private ConnectToResourceRequestImpl connectToResourceReq = null;
        private TemporaryConnectRequestImpl temporaryConnectReq = null;

        /**
         * The lost flag of the last abort handed to the callback task, reused when setCallback
         * replays an abort.
         */
        private boolean abortedLost = false;
        private MicroappContext context = null;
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
         * Frees the trunk and sends a dialogue failure event; a timeout maps to the timeout code,
         * anything else to unspecified failure.
         */
        public synchronized void abort(ServiceControlException which) {
            if ( trunk != null ) {
                trunk.clearCall(this);
            }
            if (which instanceof ServiceTimeoutException) {
                dialogueFailureEvent(null, E_TIMEOUT);
            } else if (which instanceof UnspecifiedServiceFailureException) {
                dialogueFailureEvent(null, E_UNSPECIFIED_FAILURE);
            } else {                                    // should never happen!
                dialogueFailureEvent(null, E_UNSPECIFIED_FAILURE);
            }
        }

        /**
         * Queues the callback part of the abort on the trunk queue when abortCall returns one.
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
         * Returns a task only the first time; the task records the lost flag and, with a callback
         * set, counts a lost dialogue if lost and tells the callback.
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
                        abortedLost = lost;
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

		/**
		 * Queued on the trunk queue. With no stream the call is aborted as lost; a broken stream
		 * also aborts, while other write errors are only logged.
		 */
		private synchronized
		void requestInstruction()
		{
			execute("REQUEST_INSTRUCTIONS", new Runnable()
			{
				@Override
				public
				void run()
				{
					try {
						synchronized (ServiceControlCallImpl.this) {
							if (out == null) {
								abort(true);
							} else {
								Ged125Message msg = new Ged125RequestInstruction(
										id.intValue(),
										sendSeqNo,
										group.id.intValue(),
										trunk.num.intValue(),
										service.id.intValue(),
										getCorrelationId(),
										getANI(),
										getUserToUserInfo(),
										getCalledNumber(),
										getDNIS()
								);

								out.writeMSG(msg);
								perfDlgCounters.sent(msg);

								// After the first message the clearing report becomes an abandon.
								clearedEventCode = EVENT_CODE_ABANDON;
								sendSeqNo++;
							}
						}
					} catch (IllegalArgumentException e) {
						// encoding error
						log.log(ENCODING_ERROR, new Object[]{"REQUEST_INSTRUCTIONS", id, getMediaId(), e});
					} catch (EOFException e) {
						// session lost
						log.log(ENCODING_ERROR, LogLevels.NOTIFY,
								new Object[]{"REQUEST_INSTRUCTIONS", id, getMediaId(), e});
						log.log(ICM_SESSION_LOST);
						perfSessionCounters.lost();
						abort(true);
					} catch (SocketException e) {
						// session lost
						log.log(ENCODING_ERROR, LogLevels.NOTIFY,
								new Object[]{"REQUEST_INSTRUCTIONS", id, getMediaId(), e});
						log.log(ICM_SESSION_LOST);
						perfSessionCounters.lost();
						abort(true);
					} catch (IOException e) {
						// encoding error
						log.log(ENCODING_ERROR, new Object[]{"REQUEST_INSTRUCTIONS", id, getMediaId(), e});
					}
				}
			});
		}

		private synchronized
		void newCall()
		{
			execute("NEW_CALL", new Runnable()
			{
				@Override
				public
				void run()
				{
					try {
						synchronized (ServiceControlCallImpl.this) {
							if (out == null) {
								abort(true);
							} else {
								// Locks the call, the variables and the expanded variables in that
								// order, so the message and the clearing of marks see the same
								// data.
								synchronized (variables) {
									synchronized (expVariables) {
										Ged125Message msg = new Ged125NewCall(
												id.intValue(),
												sendSeqNo,
												group.id.intValue(),
												trunk.num.intValue(),
												service.id.intValue(),
												getDialedNumber(),
												getANI(),
												getUserToUserInfo(),
												getCalledNumber(),
												getDNIS(),
												getModifiedCED(),
												getModifiedVariables(),
												getModifiedExpVariables()
										);
										out.writeMSG(msg);
										perfDlgCounters.sent(msg);

										// After the write every mark is cleared, each array's
										// elements included, so the next message carries only
										// later changes.
										ced.setModified(false);
										variables.setModified(false);
										@SuppressWarnings("rawtypes")
										Iterator i = ((TrackableSet) expVariables.entrySet()).iterator(true);
										while (i.hasNext()) {
											@SuppressWarnings("rawtypes")
											TrackableMap.TrackableEntry e = (TrackableMap.TrackableEntry) i.next();
											if (e.getValue() instanceof TrackableArrayList) {
												@SuppressWarnings("rawtypes")
												TrackableArrayList list = (TrackableArrayList) e.getValue();
												list.setModified(false);
											}
										}
										expVariables.setModified(false);
									}
								}

								clearedEventCode = EVENT_CODE_ABANDON;
								sendSeqNo++;
							}
						}
					} catch (IllegalArgumentException e) {
						// encoding error
						log.log(ENCODING_ERROR, new Object[]{"NEW_CALL", id, getMediaId(), e});
					} catch (EOFException e) {
						// session lost
						log.log(ENCODING_ERROR, LogLevels.NOTIFY,
								new Object[]{"NEW_CALL", id, getMediaId(), e});
						log.log(ICM_SESSION_LOST);
						perfSessionCounters.lost();
						abort(true);
					} catch (SocketException e) {
						// session lost
						log.log(ENCODING_ERROR, LogLevels.NOTIFY,
								new Object[]{"NEW_CALL", id, getMediaId(), e});
						log.log(ICM_SESSION_LOST);
						perfSessionCounters.lost();
						abort(true);
					} catch (IOException e) {
						// encoding error
						log.log(ENCODING_ERROR, new Object[]{"NEW_CALL", id, getMediaId(), e});
					}
				}
			});
		}

		/**
		 * Nothing is sent for a cleared call or without a stream; a missing stream does not abort
		 * the call.
		 */
		private synchronized
		void dialogueFailureConf(final Ged125ServiceControlInvokeMessage msg, final int errorCode)
		{
			if (wasCleared()) {
				return;
			}

			execute("DIALOG_FAILURE_CONF", new Runnable()
			{
				@Override
				public
				void run()
				{
					try {
						synchronized (ServiceControlCallImpl.this) {
							if (out == null) { // no session available
								return;
							}

							Ged125Message fmsg = new Ged125DialogueFailureConf(
									msg,
									sendSeqNo,
									errorCode);
							out.writeMSG(fmsg);
							perfDlgCounters.failure(msg, fmsg);
							sendSeqNo++;
						}
					} catch (IllegalArgumentException e) {
						// encoding error
						log.log(ENCODING_ERROR, new Object[]{"DIALOG_FAILURE_CONF", id, getMediaId(), e});
					} catch (EOFException e) {
						// session lost
						log.log(ENCODING_ERROR, LogLevels.NOTIFY,
								new Object[]{"DIALOG_FAILURE_CONF", id, getMediaId(), e});
						log.log(ICM_SESSION_LOST);
						perfSessionCounters.lost();
						abort(true);
					} catch (SocketException e) {
						// session lost
						log.log(ENCODING_ERROR, LogLevels.NOTIFY,
								new Object[]{"DIALOG_FAILURE_CONF", id, getMediaId(), e});
						log.log(ICM_SESSION_LOST);
						perfSessionCounters.lost();
						abort(true);
					} catch (IOException e) {
						// encoding error
						log.log(ENCODING_ERROR, new Object[]{"DIALOG_FAILURE_CONF", id, getMediaId(), e});
					}
				}
			});
		}

		private synchronized
		void dialogueFailureEvent(final Ged125Message msg, final int errorCode)
		{
			// The stream is taken before abort(false) sets out to null, and the queued task writes
			// to that copy. With no stream the call is only aborted as lost.
			final Ged125OutputStream gos = out;
			if (gos == null) {
				abort(true);
				return;
			}

			abort(false);
			// A cleared call is aborted but gets no failure event.
			if (wasCleared()) {
				return;
			}

			execute("DIALOG_FAILURE_EVENT", new Runnable()
			{
				@Override
				public
				void run()
				{
					try {
						synchronized (ServiceControlCallImpl.this) {
							Ged125Message fmsg = new Ged125DialogueFailureEvent(id.intValue(), sendSeqNo, errorCode);
							gos.writeMSG(fmsg);
							perfDlgCounters.failure(msg, fmsg);
							sendSeqNo++;
						}
					} catch (IllegalArgumentException e) {
						// encoding error
						log.log(ENCODING_ERROR, new Object[]{"DIALOG_FAILURE_EVENT", id, getMediaId(), e});
					} catch (EOFException e) {
						// session lost
						log.log(ENCODING_ERROR, LogLevels.NOTIFY,
								new Object[]{"DIALOG_FAILURE_EVENT", id, getMediaId(), e});
						// Session loss here is only counted; the call is already aborted.
						log.log(ICM_SESSION_LOST);
						perfSessionCounters.lost();
					} catch (SocketException e) {
						// session lost
						log.log(ENCODING_ERROR, LogLevels.NOTIFY,
								new Object[]{"DIALOG_FAILURE_EVENT", id, getMediaId(), e});
						log.log(ICM_SESSION_LOST);
						perfSessionCounters.lost();
					} catch (IOException e) {
						// encoding error
						log.log(ENCODING_ERROR, new Object[]{"DIALOG_FAILURE_EVENT", id, getMediaId(), e});
					}
				}
			});
		}

		/**
		 * The cause is dropped unless the code is disconnect, so an answer report goes without a
		 * cause.
		 */
		private synchronized
		void eventReport(final int eventCode, Integer cause)
		{
			// the cause is only reported with event code 6
			final Integer c = (eventCode != EVENT_CODE_DISCONNECT) ? null : cause;
			execute("EVENT_REPORT", new Runnable()
			{
				@Override
				public
				void run()
				{
					try {
						synchronized (ServiceControlCallImpl.this) {
							if (out == null) { // no session available
								abort(true);
							} else {
								Ged125Message msg = new Ged125EventReport(id.intValue(), sendSeqNo, eventCode, c);
								out.writeMSG(msg);
								perfDlgCounters.sent(msg);
								sendSeqNo++;
							}
						}
					} catch (IllegalArgumentException e) {
						// encoding error
						log.log(ENCODING_ERROR, new Object[]{"EVENT_REPORT", id, getMediaId(), e});
					} catch (EOFException e) {
						// session lost
						log.log(ENCODING_ERROR, LogLevels.NOTIFY,
								new Object[]{"EVENT_REPORT", id, getMediaId(), e});
						log.log(ICM_SESSION_LOST);
						perfSessionCounters.lost();
						abort(true);
					} catch (SocketException e) {
						// session lost
						log.log(ENCODING_ERROR, LogLevels.NOTIFY,
								new Object[]{"EVENT_REPORT", id, getMediaId(), e});
						log.log(ICM_SESSION_LOST);
						perfSessionCounters.lost();
						abort(true);
					} catch (IOException e) {
						// encoding error
						log.log(ENCODING_ERROR, new Object[]{"EVENT_REPORT", id, getMediaId(), e});
					}
				}
			});
		}

		/**
		 * newTrans is null for the one-argument completed. With no stream nothing is sent and the
		 * call is not aborted.
		 */
		private synchronized
		void runScriptResult(final Ged125RunScriptReq msg, final boolean result, final Boolean newTrans)
		{
			execute("RUN_SCRIPT_RESULT", new Runnable()
			{
				@Override
				public
				void run()
				{
					try {
						synchronized (ServiceControlCallImpl.this) {
							if (out == null) { // no session available
								return;
							}

							synchronized (variables) {
								synchronized (expVariables) {
									Ged125Message cmsg = new Ged125RunScriptResult(
											msg,
											sendSeqNo,
											result,
											getModifiedCED(),
											getModifiedVariables(),
											getModifiedExpVariables(),
											newTrans);
									out.writeMSG(cmsg);
									perfDlgCounters.sent(cmsg);

									ced.setModified(false);
									variables.setModified(false);
									@SuppressWarnings("rawtypes")
									Iterator i = ((TrackableSet) expVariables.entrySet()).iterator(true);
									while (i.hasNext()) {
										@SuppressWarnings("rawtypes")
										TrackableMap.TrackableEntry e = (TrackableMap.TrackableEntry) i.next();
										if (e.getValue() instanceof TrackableArrayList) {
											@SuppressWarnings("rawtypes")
											TrackableArrayList list = (TrackableArrayList) e.getValue();
											list.setModified(false);
										}
									}
									expVariables.setModified(false);
								}
							}

							sendSeqNo++;
						}
					} catch (IllegalArgumentException e) {
						// encoding error
						log.log(ENCODING_ERROR, new Object[]{"RUN_SCRIPT_RESULT", id, getMediaId(), e});
					} catch (EOFException e) {
						// session lost
						log.log(ENCODING_ERROR, LogLevels.NOTIFY,
								new Object[]{"RUN_SCRIPT_RESULT", id, getMediaId(), e});
						log.log(ICM_SESSION_LOST);
						perfSessionCounters.lost();
						abort(true);
					} catch (SocketException e) {
						// session lost
						log.log(ENCODING_ERROR, LogLevels.NOTIFY,
								new Object[]{"RUN_SCRIPT_RESULT", id, getMediaId(), e});
						log.log(ICM_SESSION_LOST);
						perfSessionCounters.lost();
						abort(true);
					} catch (IOException e) {
						// encoding error
						log.log(ENCODING_ERROR, new Object[]{"RUN_SCRIPT_RESULT", id, getMediaId(), e});
					}
				}
			});
		}

		/**
		 * Success sends error code 0 and no text; a failure sends the exception's code and
		 * message.
		 */
		private synchronized
		void microappResult(final Ged125MicroappRequest msg, final MicroappException e)
		{
			execute("MICROAPP_RESULT", new Runnable()
			{
				@Override
				public
				void run()
				{
					try {
						synchronized (ServiceControlCallImpl.this) {
							if (out == null) { // no session available
								return;
							}

							synchronized (variables) {
								synchronized (expVariables) {
									Ged125Message cmsg = new Ged125MicroappResult(
											msg,
											sendSeqNo,
											(e == null) ? 0 : e.getErrorCode(),
											getModifiedCED(),
											(e == null) ? null : e.getMessage(),
											getModifiedVariables(),
											getModifiedExpVariables());
									out.writeMSG(cmsg);
									perfDlgCounters.sent(cmsg);

									ced.setModified(false);
									variables.setModified(false);
									@SuppressWarnings("rawtypes")
									Iterator i = ((TrackableSet) expVariables.entrySet()).iterator(true);
									while (i.hasNext()) {
										@SuppressWarnings("rawtypes")
										TrackableMap.TrackableEntry entry = (TrackableMap.TrackableEntry) i.next();
										if (entry.getValue() instanceof TrackableArrayList) {
											@SuppressWarnings("rawtypes")
											TrackableArrayList list = (TrackableArrayList) entry.getValue();
											list.setModified(false);
										}
									}
									expVariables.setModified(false);
								}
							}

							sendSeqNo++;
						}
					} catch (IllegalArgumentException ex) {
						// encoding error
						log.log(ENCODING_ERROR, new Object[]{"MICROAPP_RESULT", id, getMediaId(), ex});
					} catch (EOFException ex) {
						// session lost
						log.log(ENCODING_ERROR, LogLevels.NOTIFY,
								new Object[]{"MICROAPP_RESULT", id, getMediaId(), ex});
						log.log(ICM_SESSION_LOST);
						perfSessionCounters.lost();
						abort(true);
					} catch (SocketException ex) {
						// session lost
						log.log(ENCODING_ERROR, LogLevels.NOTIFY,
								new Object[]{"MICROAPP_RESULT", id, getMediaId(), ex});
						log.log(ICM_SESSION_LOST);
						perfSessionCounters.lost();
						abort(true);
					} catch (IOException ex) {
						// encoding error
						log.log(ENCODING_ERROR, new Object[]{"MICROAPP_RESULT", id, getMediaId(), ex});
					}
				}
			});
		}

        /**
         * Queued on the provider-wide executor, unlike the other senders here, which use the trunk
         * queue.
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
                            if (out == null)
                                return;

                            final Ged125Message cmsg = new Ged125ResourceConnected(msg, sendSeqNo);
                            out.writeMSG(cmsg);
                            perfDlgCounters.sent(cmsg);
                            sendSeqNo++;
                        }
                    }
                    catch (IllegalArgumentException e)
                    {
                        log.log(ENCODING_ERROR, new Object[]{"RESOURCE_CONNECTED", id, getMediaId(), e});
                    }
                    catch (EOFException e)
                    {
                        log.log(ENCODING_ERROR, LogLevels.NOTIFY,
                                new Object[]{"RESOURCE_CONNECTED", id, getMediaId(), e});

                        log.log(ICM_SESSION_LOST);
                        perfSessionCounters.lost();
                        abort(true);
                    }
                    catch (SocketException e)
                    {
                        log.log(ENCODING_ERROR, LogLevels.NOTIFY,
                                new Object[]{"RESOURCE_CONNECTED", id, getMediaId(), e});

                        log.log(ICM_SESSION_LOST);
                        perfSessionCounters.lost();
                        abort(true);
                    }
                    catch (IOException e)
                    {
                        log.log(ENCODING_ERROR, new Object[]{"RESOURCE_CONNECTED", id, getMediaId(), e});
                    }
                }
            });
        }

        /**
         * State shared by all requests of this call: each ends once, by reject or completion,
         * under the call's lock.
         */
        private abstract class ServiceControlRequestImpl implements ServiceControlRequest
        {
            boolean rejected = false;
            boolean completed = false;

            /**
             * Requests without an invoke id report -1.
             */
            public long getId()
            {
                return -1;
            }

            public final ServiceControlCall getCall()
            {
                return ServiceControlCallImpl.this;
            }

            /**
             * Checked before the callback is invoked, so a request already ended, or a call
             * cleared or aborted, is not handed over.
             */
            protected boolean stillActive()
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    return !completed && !rejected && !cleared && !aborted;
                }
            }

            /**
             * Throws if the call is cleared or the request already ended.
             */
            public void reject(ServiceControlException e)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    checkCleared();
                    checkRejected();
                    checkCompleted();

                    rejected = true;

                    if (log.isEnabled(DEBUG))
                        log.debug("Request.reject(): Request id=" + getId() + ",Call id=" + id + ",Media id=" + getMediaId(), e);
                }
            }

            private void completed()
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    checkCleared();
                    checkCompleted();
                    checkRejected();

                    completed = true;

                    if (log.isEnabled(DEBUG))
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

        private class ConnectRequestImpl extends ServiceControlRequestImpl implements ConnectRequest
        {
            Ged125Connect req = null;
            /**
             * Set by the call's answered(); afterwards stillActive is false, so a queued connect
             * callback is skipped.
             */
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

            protected boolean stillActive()
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    return !answered && super.stillActive();
                }
            }

            /**
             * Clears the call's connect slot and ends the dialogue with a failure event whose code
             * follows the exception type.
             */
            public void reject(ServiceControlException e)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    super.reject(e);

                    connectReq = null;

                    if (e instanceof ServiceTimeoutException)
                    {
                        dialogueFailureEvent(req, E_TIMEOUT);
                    }
                    else if (e instanceof RequestRefusedException)
                    {
                        dialogueFailureEvent(req, E_REQUEST_REFUSED);
                    }
                    else if (e instanceof UnspecifiedServiceFailureException)
                    {
                        dialogueFailureEvent(req, E_UNSPECIFIED_FAILURE);
                    }
                    else if (e instanceof RouteNotAcceptedException)
                    {
                        dialogueFailureEvent(req, E_ROUTE_NOT_ACCEPTED);
                    }
                    else
                    {
                        dialogueFailureEvent(req, E_UNSPECIFIED_FAILURE);
                    }
                }
            }

            /**
             * Ends the request and sends an event report mapped from the application's event code,
             * with no cause.
             */
            public void failed(int eventCode)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    super.completed();

                    checkEventCode(eventCode);

                    connectReq = null;

                    if (log.isEnabled(DEBUG))
                        log.debug("ConnectRequest.failed(): Request id=" + getId() + ",Event Code=" + ConnectRequest.EVENT_CODE.toString(eventCode) + ",Call id=" + id + ",Media id=" + getMediaId());

                    eventReport(ConnectRequest.EVENT_CODE.toICMEventCode(eventCode), null);
                }
            }

            /**
             * Marked only while the request is still active.
             */
            private void answered()
            {
                if (stillActive())
                    answered = true;
            }

            private void checkEventCode(int eventCode)
            {
                // Valid codes are CONNECT_FIRST to CONNECT_LAST.
                if (eventCode < ConnectRequest.CONNECT_FIRST || eventCode > ConnectRequest.CONNECT_LAST)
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
             * Always reports LABEL_TYPE_NORMAL.
             */
            public final int getLabelType()
            {
                return LABEL_TYPE_NORMAL;
            }

            public final String getLabel()
            {
                return req.label;
            }

            public void reject(ServiceControlException e)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    super.reject(e);

                    connectToResourceReq = null;

                    if (e instanceof ServiceTimeoutException)
                    {
                        dialogueFailureEvent(req, E_TIMEOUT);
                    }
                    else if (e instanceof RequestRefusedException)
                    {
                        dialogueFailureEvent(req, E_REQUEST_REFUSED);
                    }
                    else if (e instanceof UnspecifiedServiceFailureException)
                    {
                        dialogueFailureEvent(req, E_UNSPECIFIED_FAILURE);
                    }
                    else if (e instanceof RouteNotAcceptedException)
                    {
                        dialogueFailureEvent(req, E_ROUTE_NOT_ACCEPTED);
                    }
                    else
                    {
                        dialogueFailureEvent(req, E_UNSPECIFIED_FAILURE);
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

                    if (log.isEnabled(DEBUG))
                        log.debug("ConnectToResourceRequest.failed(): Request id=" + getId() + ",Event Code=" + ConnectRequest.EVENT_CODE.toString(eventCode) + ",Call id=" + id + ",Media id=" + getMediaId());

                    eventReport(ConnectRequest.EVENT_CODE.toICMEventCode(eventCode), null);
                }
            }

            /**
             * Ends the request and sends a resource connected message.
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
                if (eventCode < ConnectRequest.CONNECT_FIRST || eventCode > ConnectRequest.CONNECT_LAST)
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

            public final int getLabelType()
            {
                return LABEL_TYPE_NORMAL;
            }

            public final String getLabel()
            {
                return req.label;
            }

            public void reject(ServiceControlException e)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    super.reject(e);

                    temporaryConnectReq = null;

                    if (e instanceof ServiceTimeoutException)
                    {
                        dialogueFailureEvent(req, E_TIMEOUT);
                    }
                    else if (e instanceof RequestRefusedException)
                    {
                        dialogueFailureEvent(req, E_REQUEST_REFUSED);
                    }
                    else if (e instanceof UnspecifiedServiceFailureException)
                    {
                        dialogueFailureEvent(req, E_UNSPECIFIED_FAILURE);
                    }
                    else if (e instanceof RouteNotAcceptedException)
                    {
                        dialogueFailureEvent(req, E_ROUTE_NOT_ACCEPTED);
                    }
                    else
                    {
                        dialogueFailureEvent(req, E_UNSPECIFIED_FAILURE);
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

                    if (log.isEnabled(DEBUG))
                        log.debug("TemporaryConnectRequest.failed(): Request id=" + getId() + ",Event Code=" + ConnectRequest.EVENT_CODE.toString(eventCode) + ",Call id=" + id + ",Media id=" + getMediaId());

                    eventReport(ConnectRequest.EVENT_CODE.toICMEventCode(eventCode), null);
                }
            }

            private void checkEventCode(int eventCode)
            {
                if (eventCode < ConnectRequest.CONNECT_FIRST || eventCode > ConnectRequest.CONNECT_LAST)
                    throw new IllegalArgumentException("invalid event code: " + eventCode);
            }
        }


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
             * No route-not-accepted case here; any other exception maps to unspecified failure.
             */
            public void reject(ServiceControlException e)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    super.reject(e);

                    if (e instanceof ServiceTimeoutException)
                    {
                        dialogueFailureEvent(req, E_TIMEOUT);
                    }
                    else if (e instanceof RequestRefusedException)
                    {
                        dialogueFailureEvent(req, E_REQUEST_REFUSED);
                    }
                    else if (e instanceof UnspecifiedServiceFailureException)
                    {
                        dialogueFailureEvent(req, E_UNSPECIFIED_FAILURE);
                    }
                    else
                    {
                        dialogueFailureEvent(req, E_UNSPECIFIED_FAILURE);
                    }
                }
            }
        }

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

            protected boolean stillActive()
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    return !cancelled && super.stillActive();
                }
            }


            /**
             * A cancel for a request that already ended is answered not cancelled, and one for a
             * request already cancelled is answered cancelled; both forget the request. Otherwise
             * the cancel is kept and the callback is asked on the trunk queue.
             */
            void cancel(Ged125Cancel cancel)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    if (completed || rejected)
                    {
                        requests.remove(Long.valueOf(req.invokeId));
                        dialogueFailureConf(cancel, E_OPERATION_NOT_CANCELLED);
                        return;
                    }

                    // The script was already cancelled, so the cancel is answered with 34.
                    if (cancelled)
                    {
                        requests.remove(Long.valueOf(req.invokeId));
                        dialogueFailureConf(cancel, E_OPERATION_CANCELLED);
                        return;
                    }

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
             * Answers the kept cancel. A timeout forgets the request and ends the dialogue with a
             * failure event; other reasons answer only the cancel, and the script request goes on.
             */
            private void rejectCancel(ServiceControlException e)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    if (stillActive() && cancel != null)
                    {
                        if (log.isEnabled(DEBUG))
                            log.debug("ScriptRequest.rejectCancel(): Request id=" + cancel.invokeId + ",Call id=" + id + ",Media id=" + getMediaId(), e);

                        final Ged125Cancel msg = cancel;
                        cancel = null;

                        if (e instanceof ServiceTimeoutException)
                        {
                            requests.remove(Long.valueOf(req.invokeId));
                            dialogueFailureEvent(msg, E_TIMEOUT);
                        }
                        else if (e instanceof RequestRefusedException)
                            dialogueFailureConf(msg, E_REQUEST_REFUSED);
                        else if (e instanceof UnspecifiedServiceFailureException)
                            dialogueFailureConf(msg, E_UNSPECIFIED_FAILURE);
                        else if (e instanceof NotCancelledException)
                            dialogueFailureConf(msg, E_OPERATION_NOT_CANCELLED);
                        else
                            dialogueFailureConf(msg, E_UNSPECIFIED_FAILURE);
                    }
                }
            }

            /**
             * NotCancelledException refuses only the cancel: rejected is reset and the request
             * stays open. Other exceptions forget the request, answer a kept cancel as not
             * cancelled, then answer the request. For example InvalidCallVariableException for
             * variable 3 gives E_CALL_VARIABLE1 + 2.
             */
            public void reject(ServiceControlException e)
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    checkCancelled();

                    super.reject(e);

                    if (e instanceof NotCancelledException)
                    {
                        rejected = false;
                        rejectCancel(e);
                    }
                    else
                    {
                        requests.remove(Long.valueOf(req.invokeId));

                        if (cancel != null)
                        {
                            dialogueFailureConf(cancel, E_OPERATION_NOT_CANCELLED);
                            cancel = null;
                        }

                        if (e instanceof ServiceTimeoutException)
                        {
                            dialogueFailureEvent(req, E_TIMEOUT);
                        }
                        else if (e instanceof RequestRefusedException)
                        {
                            dialogueFailureConf(req, E_REQUEST_REFUSED);
                        }
                        else if (e instanceof UnspecifiedServiceFailureException)
                        {
                            dialogueFailureConf(req, E_UNSPECIFIED_FAILURE);
                        }
                        // error codes for invalid call variables start at 19 for variable 1
                        else if (e instanceof InvalidCallVariableException)
                            dialogueFailureConf(req, E_CALL_VARIABLE1 + ((InvalidCallVariableException) e).getIndex() - 1);
                        else if (e instanceof InvalidExpCallVariableException)
                            dialogueFailureConf(req, E_INVALID_MESSAGE);
                        else if (e instanceof InvalidScriptException)
                            dialogueFailureConf(req, E_INVALID_SCRIPT);
                        else
                            dialogueFailureConf(req, E_UNSPECIFIED_FAILURE);

                    }
                }
            }

            public void completed(boolean result)
            {
                completed(result, null);
            }

            public void completed(boolean result, boolean newTrans)
            {
                completed(result, newTrans ? Boolean.TRUE : Boolean.FALSE);
            }

            /**
             * A kept cancel is answered not cancelled before the result is sent.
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
                        dialogueFailureConf(cancel, E_OPERATION_NOT_CANCELLED);
                        cancel = null;
                    }

                    runScriptResult(req, result, newTrans);
                }
            }

            /**
             * Needs a received cancel; the script request itself is answered as cancelled.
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

                    if (log.isEnabled(DEBUG))
                        log.debug("ScriptRequest.cancelled(): Request id=" + getId() + ",Call id=" + id + ",Media id=" + getMediaId());

                    requests.remove(Long.valueOf(req.invokeId));
                    dialogueFailureConf(req, E_OPERATION_CANCELLED);
                }
            }

            private void checkCancelled()
            {
                synchronized (ServiceControlCallImpl.this)
                {
                    if (cancelled)
                        throw new IllegalStateException("run script request already cancelled");
                }
            }
        }

		/**
		 * Common microapp request handling, with the same cancel and reject rules as script
		 * requests.
		 */
		private abstract class MicroappRequestImpl extends ServiceControlRequestImpl implements MicroappRequest {
			Ged125MicroappRequest req = null;
			Ged125Cancel cancel = null;
			boolean cancelled = false;
			final MicroappContext context = null;		
			
			private MicroappRequestImpl(final Ged125MicroappRequest req) {				
				this.req = req;				
			}
			
			/**
			 * Overridden by play requests to show every message received.
			 */
			protected Object getRequests() { 
				return req; 
			}
			
			protected String paramString() {
				return new StringBuilder()
					.append("context=").append(this.context)
					.append(",completed=").append(this.completed)
					.append(",rejected=").append(this.rejected)
					.append(",cancelled=").append(this.cancelled)
					.append(",io.req=").append(getRequests())
					.append(",io.cancel=").append(this.cancel)
					.toString();
			}
			
			@Override
			public String toString() {
				return "MicroappRequest[" + paramString() + "]";
			}
			
			@Override
			public final long getId() { 
				return req.invokeId; 
			}
			
			@Override
			public MicroappContext getContext() { 
				return this.context; 
			}
			
			@Override
			protected boolean stillActive() {
				synchronized (ServiceControlCallImpl.this) {
					return !this.cancelled && super.stillActive();
				}
			}
						
			void cancel(final Ged125Cancel cancel) {
				synchronized (ServiceControlCallImpl.this) {
					if (this.completed || this.rejected) {
						requests.remove(Long.valueOf(this.req.invokeId));
						dialogueFailureConf(cancel, E_OPERATION_NOT_CANCELLED);
						return;
					}
					if (this.cancelled) {
						requests.remove(Long.valueOf(this.req.invokeId));
						dialogueFailureConf(cancel, E_OPERATION_CANCELLED);
						return;
					}
					this.cancel = cancel;
					execute("_MICROAPP_CANCEL", new Runnable() {
						public void run() {
							if (stillActive()) {
								try {
									callback.cancel(MicroappRequestImpl.this);
								} catch (ServiceControlException ex) {
									rejectCancel(ex);
								}
							}
						} 
					} );
				}
			}

			private void rejectCancel(ServiceControlException ex) {
				synchronized (ServiceControlCallImpl.this) {
					if (stillActive() && this.cancel != null) {
						if (log.isEnabled(DEBUG))
							log.debug("MicroappRequest.rejectCancel(): Request id=" + this.cancel.invokeId +
								",Call id=" + id +	",Media id=" + getMediaId(), ex);
						
						Ged125Cancel msg = this.cancel;
						this.cancel = null;
						
						if (ex instanceof ServiceTimeoutException) {
							requests.remove(Long.valueOf(this.req.invokeId));
							dialogueFailureEvent(msg, E_TIMEOUT);
						} else if (ex instanceof RequestRefusedException) {
							dialogueFailureConf(msg, E_REQUEST_REFUSED);
						} else if (ex instanceof UnspecifiedServiceFailureException) {
							dialogueFailureConf(msg, E_UNSPECIFIED_FAILURE);
						} else if (ex instanceof NotCancelledException) {
							dialogueFailureConf(msg, E_OPERATION_NOT_CANCELLED);
						} else {
							dialogueFailureConf(msg, E_UNSPECIFIED_FAILURE);
						}
					}
				}
			}
			
			public void reject(ServiceControlException ex) {
				synchronized (ServiceControlCallImpl.this) {
					checkCancelled();
					super.reject(ex);
					if (ex instanceof NotCancelledException) {
						super.rejected = false;
						rejectCancel(ex);
						return;
					}
					requests.remove(Long.valueOf(this.req.invokeId));
					if (this.cancel != null) {
						dialogueFailureConf(this.cancel, E_OPERATION_NOT_CANCELLED);
						this.cancel = null;
					} 
					if (ex instanceof ServiceTimeoutException) {
						dialogueFailureEvent(this.req, E_TIMEOUT);
					} else if (ex instanceof RequestRefusedException) {
						dialogueFailureConf(this.req, E_REQUEST_REFUSED);
					} else if (ex instanceof UnspecifiedServiceFailureException) {
						dialogueFailureConf(this.req, E_UNSPECIFIED_FAILURE);
					} else if (ex instanceof InvalidCallVariableException) {
						// call variable errors are numbered from 19 by variable index
						dialogueFailureConf(this.req, 
							E_CALL_VARIABLE1 + ((InvalidCallVariableException)ex).getIndex() - 1);
					} else if (ex instanceof InvalidExpCallVariableException) {
						dialogueFailureConf(this.req, E_INVALID_MESSAGE);
					} else {
						dialogueFailureConf(this.req, E_UNSPECIFIED_FAILURE);
					}
				}
			}

			@Override
			public void completed() {
				synchronized (ServiceControlCallImpl.this) {
					checkCancelled();
					super.completed();
					requests.remove(Long.valueOf(this.req.invokeId));
					if (this.cancel != null) {
						dialogueFailureConf(this.cancel, E_OPERATION_NOT_CANCELLED);
						this.cancel = null;
					} 
					microappResult(this.req, null); 
				}
			}
			
			@Override
			public void fail(MicroappException ex) {
				synchronized (ServiceControlCallImpl.this) {
					checkCancelled();
					super.completed();
					requests.remove(Long.valueOf(this.req.invokeId));
					if (this.cancel != null) {
						dialogueFailureConf(this.cancel, E_OPERATION_NOT_CANCELLED);
						this.cancel = null;
					} 
					microappResult(this.req, ex); 
				}
			}

			@Override
			public void cancelled() {
				synchronized (ServiceControlCallImpl.this) {
					checkCompleted();
					checkRejected();
					checkCancelled();
					if (this.cancel == null) 
						throw new IllegalStateException("no cancel request received");
					this.cancelled = true;
					if (log.isEnabled(DEBUG))
						log.debug("MicroappRequest.cancelled(): Request id=" + getId() +
							",Call id=" + id +	",Media id=" + getMediaId());
					requests.remove(Long.valueOf(this.req.invokeId));
					dialogueFailureConf(this.req, E_OPERATION_CANCELLED);
				}
			}
			
			private void checkCancelled() {
				synchronized (ServiceControlCallImpl.this) {
					if (this.cancelled)
						throw new IllegalStateException("microapp request already cancelled");
				}
			}
		}
		
		/**
		 * A play can arrive in parts: the first message plus continuations while toBeContinued is
		 * set. Outcomes the application gives before the last part are kept in delayed and run
		 * when that part arrives.
		 */
		private class MicroappPlayImpl extends MicroappRequestImpl implements MicroappPlay {
			/**
			 * Every message received for this play.
			 */
			private final List reqs = new ArrayList<>(3);
			/**
			 * Prompt iterators added before the application first read the play.
			 */
			private final List iterators = new ArrayList<>(3);
			/**
			 * Prompts that arrived after the play was read but before a callback was registered.
			 */
			private List pendingIterators = null;
			private Runnable delayed = null;
			/**
			 * Set once the application read isAsynchronous or the prompts; later parts then go to
			 * the callback.
			 */
			private boolean read = false;
			private boolean async;
			private MicroappPlay.Callback callback = null;
			private boolean lastReceived;

			private MicroappPlayImpl(final Ged125MicroappPlay req) {
				super(req);
				this.reqs.add(req);
				this.iterators.add(req.mtypes());
				this.async = req.toBeContinued;
				this.lastReceived = !this.async;
			}

			protected Object getRequests() { 
				return this.reqs;
			}
			
			// returns a delayed action to run once the last continuation has arrived
			Runnable add(Ged125MicroappPlayContinue req) {
				// Once read with nothing delayed, the prompts go to the callback, or are buffered
				// until one is registered, and nothing is returned. Once read with an outcome
				// delayed, it is returned when this is the last part. Before reading, the prompts
				// join the iterator list and a delayed outcome is returned with the last part.
				synchronized (ServiceControlCallImpl.this) {
					this.lastReceived = !req.toBeContinued;
					this.reqs.add(req);
					if (this.read) {
						if (this.delayed == null) {
							if (this.callback != null) { 
								try {
									this.callback.play(req.mtypes(), this.lastReceived);
								} catch (ThreadDeath e) { 
									throw e; 
								} catch (OutOfMemoryError e) {
									throw e; 
								} catch (StackOverflowError e) {
									throw e; 
								} catch (Throwable e) {
									if (log.isEnabled(DEBUG))
										log.debug("Unhandled exception by MicroappPlay callback", e);
								}
							} else {
								if (this.pendingIterators == null) 
									this.pendingIterators = new ArrayList<>(3);
								this.pendingIterators.add(req.mtypes());
							}
							return null;
						}
						if (this.lastReceived) {
							final Runnable run = this.delayed;
							this.delayed = null;
							return run;
						} else {
							return null;
						}
					} else {
						this.iterators.add(req.mtypes());
						this.async = req.toBeContinued;
						if (this.lastReceived && this.delayed != null) {
							final Runnable run = this.delayed;
							this.delayed = null;
							return run;
						} else {
							return null;
						}
					}
				}
			}

			/**
			 * Before the last part the cancel is put off; only the first put-off outcome is kept.
			 */
			void cancel(final Ged125Cancel cancel) {
				synchronized (ServiceControlCallImpl.this) {
					if (this.lastReceived) {
						super.cancel(cancel);
					} else {
						if (this.delayed == null) {
							this.delayed = new Runnable() {
								public void run() {
									try {
										MicroappPlayImpl.super.cancel(cancel);
									} catch (Exception ex) {
										if (log.isEnabled(DEBUG))
											log.debug("unable to process delayed cancel", ex);
									}
								}
							};
						} 
					}
				}
			}
			
			public void reject(final ServiceControlException ex) {
				synchronized (ServiceControlCallImpl.this) {
					if (this.lastReceived) {
						super.reject(ex);
					} else {
						if (this.delayed == null) {
							this.delayed = new Runnable() {
								public void run() {
									try {
										MicroappPlayImpl.super.reject(ex);
									} catch (Exception e) {
										if (log.isEnabled(DEBUG))
											log.debug("unable to process delayed reject", e);
									}
								}
							};
						} 
					}
				}
			}
			
			/**
			 * Unlike the other outcomes, a put-off completion replaces any earlier put-off
			 * outcome.
			 */
			public void completed() {
				synchronized (ServiceControlCallImpl.this) {
					if (this.lastReceived) {
						super.completed();
					} else {
						this.delayed = new Runnable() {
							public void run() {
								try {
									MicroappPlayImpl.super.completed();
								} catch (Exception ex) {
									if (log.isEnabled(DEBUG))
										log.debug("unable to process delayed completed", ex);
								}
							}
						};
					}
				}
			}
			
			public void fail(final MicroappException ex) {
				synchronized (ServiceControlCallImpl.this) {
					if (this.lastReceived) {
						super.fail(ex);
					} else {
						if (this.delayed == null) {
							this.delayed = new Runnable() {
								public void run() {
									try {
										MicroappPlayImpl.super.fail(ex);
									} catch (Exception e) {
										if (log.isEnabled(DEBUG))
											log.debug("unable to process delayed fail", e);
									}
								}
							};
						}
					}
				}
			}
			
			public void cancelled() {
				synchronized (ServiceControlCallImpl.this) {
					if (this.lastReceived) {
						super.cancelled();
					} else {
						if (this.delayed == null) {
							this.delayed = new Runnable() {
								public void run() {
									try {
										MicroappPlayImpl.super.cancelled();
									} catch (Exception ex) {
										if (log.isEnabled(DEBUG))
											log.debug("unable to process delayed cancelled", ex);
									}
								}
							};	
						} 
					}
				}
			}
			
			@Override
			public String toString() {
				return "MicroappPlay[" + paramString() + "]";
			}
			
			/**
			 * Reading marks the play as read.
			 */
			@Override
			public final boolean isAsynchronous() { 
				synchronized (ServiceControlCallImpl.this) {
					this.read = true; 
					return this.async; 
				}
			}
			
			@Override
			public final boolean getBargeIn() { 
				return ((Ged125MicroappPlay)this.req).bargeIn; 
			}
			
			@Override
			public final Iterator getPrompts() { 
				synchronized (ServiceControlCallImpl.this) {
					this.read = true;
					return new CompoundIterator(this.iterators); 
				}
			}
	
			/**
			 * Registers once; buffered prompts are replayed with the current last-part flag and
			 * then dropped.
			 */
			@Override
			public final void getPrompts(MicroappPlay.Callback callback) {
				synchronized (ServiceControlCallImpl.this) {
					if (this.callback != null)
						throw new IllegalStateException("play callback already registered");
					this.callback = callback;
					if (this.pendingIterators != null) {
						try {
							callback.play(new CompoundIterator(this.pendingIterators), this.lastReceived);
						} catch (ThreadDeath e) { 
							throw e; 
						} catch (OutOfMemoryError e) {
							throw e; 
						} catch (StackOverflowError e) {
							throw e; 
						} catch (Throwable e) {
							if (log.isEnabled(DEBUG))
								log.debug("Unhandled exception by MicroappPlay callback", e);
						}
						this.pendingIterators = null;
					}
				}
			}
		}
		
		private class MicroappCollectDataImpl extends MicroappRequestImpl implements MicroappCollectData {
			private MicroappCollectDataImpl(final Ged125MicroappCollectData req) { 
				super(req);
			}
			
			@Override
			public String toString() {
				return "MicroappCollectData[" + paramString() + "]";
			}
			
			@Override
			public final String getTerminatingKeys() { 
				// Translated from the message's key field to a DTMF string.
				return DTMF_KEY.toDTMFString(((Ged125MicroappCollectData)this.req).dtmfTerminationKey); 
			}
			
			@Override
			public final long getInitialTimeout() { 
				// Multiplied by 1000, so a field of 5 returns 5000.
				return 1000L * ((Ged125MicroappCollectData)this.req).noEntryTimeout; 
			}
			
			@Override
			public final long getInterdigitTimeout() { 
				return 1000L * ((Ged125MicroappCollectData)this.req).interdigitTimeout; 
			}
			
			@Override
			public final int getMaxTimeoutAttempts() { 
				return ((Ged125MicroappCollectData)this.req).numNoEntryTries; 
			}
			
			@Override
			public final int getMaxErrorAttempts() { 
				return ((Ged125MicroappCollectData)this.req).numInvalidEntryTries; 
			}
			
			@Override
			public final int getMinDigits() { 
				return ((Ged125MicroappCollectData)this.req).minLength; 
			}
			
			@Override
			public final int getMaxDigits() { 
				return ((Ged125MicroappCollectData)this.req).maxLength; 
			}
			
			@Override
			public final boolean getBargeIn() { 
				return ((Ged125MicroappCollectData)this.req).bargeIn; 
			}

			@Override
			public final boolean isASRAllowed() { 
				return ((Ged125MicroappCollectData)this.req).asrAllowed;
			}

			@Override
			public final Ged125MediaType getInitialPrompt() { 
				return ((Ged125MicroappCollectData)this.req).initialPrompt;
			}
			
			@Override
			public final Ged125MediaType getErrorPrompt() { 
				return ((Ged125MicroappCollectData)this.req).invalidEntryPrompt;
			}
			
			@Override
			public final Ged125MediaType getTimeoutPrompt() { 
				return ((Ged125MicroappCollectData)this.req).timeoutPrompt;
			}
			
			@Override
			public final String getASRGrammar() { 
				return ((Ged125MicroappCollectData)this.req).asrGrammar;
			}
		}
		
		private class MicroappMenuImpl extends MicroappRequestImpl implements MicroappMenu {
			private MicroappMenuImpl(final Ged125MicroappMenu req) { 
				super(req);
			}
			
			@Override
			public String toString() {
				return "MicroappMenu[" + paramString() + "]";
			}
			
			@Override
			public final long getInitialTimeout() { 
				return 1000L * ((Ged125MicroappMenu)this.req).noEntryTimeout; 
			}
			
			@Override
			public final int getMaxTimeoutAttempts() { 
				return ((Ged125MicroappMenu)this.req).numNoEntryTries; 
			}
			
			@Override
			public final int getMaxErrorAttempts() { 
				return ((Ged125MicroappMenu)this.req).numInvalidEntryTries; 
			}
			
			@Override
			public final String getMenuKeys() { 
				return DTMF_KEY.toDTMFString(((Ged125MicroappMenu)this.req).dtmfMenuKeys); 
			}
			
			@Override
			public final boolean getBargeIn() { 
				return ((Ged125MicroappMenu)this.req).bargeIn; 
			}

			@Override
			public final boolean isASRAllowed() { 
				return ((Ged125MicroappMenu)this.req).asrAllowed;
			}

			@Override
			public final Ged125MediaType getInitialPrompt() { 
				return ((Ged125MicroappMenu)this.req).initialPrompt;
			}
			
			@Override
			public final Ged125MediaType getErrorPrompt() { 
				return ((Ged125MicroappMenu)this.req).invalidEntryPrompt;
			}
			
			@Override
			public final Ged125MediaType getTimeoutPrompt() { 
				return ((Ged125MicroappMenu)this.req).timeoutPrompt;
			}
			
			@Override
			public final String getASRGrammar() { 
				return ((Ged125MicroappMenu)this.req).asrGrammar;
			}
		}

        private void processSC(final Ged125ServiceControlMessage msg,
                               Ged125OutputStream out)
        {
            // Queued on the trunk queue. Checks and dispatch run under the call's lock; the chosen
            // runnable runs after the lock is released, so the application callback runs without
            // holding it.
            execute("_PROCESS_SC", new Runnable() {

                public void run() {
                    Runnable run = null;
                    synchronized (ServiceControlCallImpl.this) {
                        perfDlgCounters.received(msg);
                        // A wrong number ends the dialogue with a failure event, which also aborts
                        // the call; the expected number does not move.
                        if (msg.schdr.sendSeqNo != receiveSeqNo) {
                            log.log(INVALID_SEQ_NUM,
                                    new Object [] { msg, Integer.valueOf(receiveSeqNo), id, getMediaId() });
                            dialogueFailureEvent(msg, E_REQUEST_REFUSED);
                            return;
                        }
                        receiveSeqNo++;
                        // Counted as received but refused with an invalid dialogue id.
                        if (cleared) {
                            if (log.isEnabled(DEBUG)) {
                                log.debug("Call already cleared: Call id=" +
                                          id + ",Media id=" + getMediaId());
                            }
                            dialogueFailureEvent(msg, E_INVALID_DIALOGUEID);
                            return;
                        }
                       // Refused with a confirmation, so the dialogue stays open.
                       if (!microapp && msg instanceof Ged125MicroappRequest) {
                            Ged125MicroappRequest mmsg =
                                (Ged125MicroappRequest)msg;
                            dialogueFailureConf(mmsg, E_REQUEST_REFUSED);
                            return;
                        }
                        CallDataConnector cdc = getConnector(ServiceControlCallImpl.this);
                        if (msg instanceof Ged125RunScriptReq) {
                            Ged125RunScriptReq rmsg = (Ged125RunScriptReq)msg;
                            // A script request without a script id is answered as an invalid
                            // message and not registered.
                            if (rmsg.scriptId == null) {
                                log.log(UNDEFINED_VRU_SCRIPT,
                                        new Object [] { "null", msg, id, getMediaId() });
                                dialogueFailureConf(rmsg, E_INVALID_MESSAGE);
                                return;
                            }
                            // Each request resets the clearing report to disconnect.
                            clearedEventCode = EVENT_CODE_DISCONNECT;
                            final ScriptRequestImpl req = new ScriptRequestImpl(rmsg);
                            requests.put(rmsg.invokeId, req);
                            // Empty slots are skipped; present values update the context.
                            for (int index = 1; index <= 10; index++) {
                                updateVariable(index, rmsg.callVariable(index));
                            }
                            // Expanded variables are replaced as a whole: the local map and the
                            // context are emptied, then the message's entries are applied.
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
                            // Looked up by the request id; a cancel for no pending request gets an
                            // invalid invoke id.
                            Object found = requests.get(cmsg.requestId);
                            if (found instanceof ScriptRequestImpl) {
                                ScriptRequestImpl req = (ScriptRequestImpl)found;
                                req.cancel(cmsg);
                            } else if (found instanceof MicroappRequestImpl) {
                                MicroappRequestImpl req = (MicroappRequestImpl)found;
                                req.cancel(cmsg);
                            } else {
                                dialogueFailureConf(cmsg, E_INVALID_INVOKEID);
                            }

                        } else if (msg instanceof Ged125MicroappContext) {
                            // Kept only when microapps are supported.
                            if (microapp) {
                                context =
                                    new MicroappContextImpl((Ged125MicroappContext)msg);
                            }

                        } else if (msg instanceof Ged125MicroappPlay) {
                            final Ged125MicroappPlay pmsg = (Ged125MicroappPlay)msg;
                            clearedEventCode = EVENT_CODE_DISCONNECT;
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
                            Long id = pmsg.invokeId;
                            Object found = requests.get(id);
                            MicroappPlayImpl oreq = found instanceof MicroappPlayImpl
                                ? (MicroappPlayImpl)found : null;
                            // A continuation for no pending play gets an invalid message failure.
                            if (oreq == null) {
                                log.log(NO_INITIAL_MICROAPP_PLAY,
                                        new Object[] { msg, id, getMediaId() });
                                dialogueFailureConf(pmsg, E_INVALID_MESSAGE);
                                return;
                            }
                            // A put-off outcome returned by add runs below, outside the lock.
                            run = oreq.add(pmsg);

                        } else if (msg instanceof Ged125MicroappCollectData) {
                            final Ged125MicroappCollectData cdmsg =
                                (Ged125MicroappCollectData)msg;
                            clearedEventCode = EVENT_CODE_DISCONNECT;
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
                            clearedEventCode = EVENT_CODE_DISCONNECT;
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
                            clearedEventCode = EVENT_CODE_DISCONNECT;
                            // A later connect replaces this slot; the runnable reads the field
                            // when it runs.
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
                            clearedEventCode = EVENT_CODE_DISCONNECT;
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
                            clearedEventCode = EVENT_CODE_DISCONNECT;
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
                            // Not stored; only the runnable holds it.
                            Ged125Release rmsg = (Ged125Release)msg;
                            clearedEventCode = EVENT_CODE_DISCONNECT;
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
                            // A failure event from the peer aborts the call without a reply.
                            run = abortCall(false);

                        } else {
                            log.log(UNEXPECTED_ICM_MSG,
                                    new Object [] { msg, id, getMediaId() });
                            // Anything else is refused with a failure event, which aborts the
                            // call.
                            dialogueFailureEvent(msg, E_REQUEST_REFUSED);
                        }
                    }
                    // Runs outside the call's lock.
                    if (run != null) { run.run(); }
                }
            });
        }

        /**
         * Only checks the state; initialization happens in setCallback.
         */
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
            // Throws after the state check.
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
            throw new IllegalStateException("diverting services is not supported");
        }

        public final boolean isPreRouted() { return preRouted; }
        /**
         * Marks the call initialized and inbound, moves it to the service's inbound set and puts
         * the trunk in use. If the call was aborted before a callback existed, the flag is reset
         * so the abort runs again and the callback is told; otherwise the first message is sent.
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

            if (aborted) {
                aborted = false;
                abort(abortedLost);
            } else {
                if (preRouted) {
                    requestInstruction();
                } else {
                    newCall();
                }
            }
        }

        public synchronized void cleared(int cause) {
            if (log.isEnabled(DEBUG)) {
                log.debug("Cleared Entered" + cause);
            }
            try{
                super.cleared(cause);
                // Timeout and unspecified causes end the dialogue with a failure event; any other
                // cause sends the clearing report with that cause.
                if (cause == CAUSE_TIMEOUT) {
                    dialogueFailureEvent(null, E_TIMEOUT);
                } else if (cause == CAUSE_UNSPECIFIED) {
                    dialogueFailureEvent(null, E_UNSPECIFIED_FAILURE);
                } else {
                    eventReport(clearedEventCode, Integer.valueOf(cause));
                }
            }finally {
                // Counting and removal run even if the clear throws.
                perfDlgCounters.done();
                done();
            }
        }

        /**
         * Needs an initialized, uncleared call; sends an answer report and marks a current connect
         * request answered.
         */
        public synchronized void answered() {
            checkInitialized(true);
            checkCleared();

            eventReport(EVENT_CODE_ANSWER, null);
            if (connectReq != null) { connectReq.answered(); }

            if (log.isEnabled(DEBUG)) {
                log.debug("ServiceControlCall.answered(): Call id=" + id +
                          ",Media id=" + getMediaId());
            }
        }

        /**
         * Null throws IllegalArgumentException, and a second callback throws
         * IllegalStateException.
         */
        private synchronized void checkCallback(ServiceControlCallback cb) {
            if (cb == null) {
                IllegalArgumentException e =
                    new IllegalArgumentException("invalid null service control callback");
                log.log(INVALID_CALLBACK, new Object[] { id, getMediaId(), e });
                throw e;
            } else if (callback != null) {
                IllegalStateException e =
                    new IllegalStateException("service control callback already assigned");
                log.log(CALLBACK_ALREADY_INIT, new Object[] { id, getMediaId(), e });
                throw e;
            }
        }
    } // End of Inner Class ServiceControlCallImpl 

}
