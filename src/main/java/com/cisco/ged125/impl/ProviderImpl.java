package com.cisco.ged125.impl;
import com.cisco.call.CallDataContext;
import com.cisco.executor.ClockDaemon;
import com.cisco.executor.Executor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.ged125.Call;
import com.cisco.ged125.CallDataConnector;
import com.cisco.ged125.CallRoutingCall;
import com.cisco.ged125.ProvEv;
import com.cisco.ged125.ProvInServiceEv;
import com.cisco.ged125.ProvObservationEndedEv;
import com.cisco.ged125.ProvOutOfServiceEv;
import com.cisco.ged125.Provider;
import com.cisco.ged125.ProviderObserver;
import com.cisco.ged125.ProviderUnavailableException;
import com.cisco.ged125.Route;
import com.cisco.ged125.RouteException;
import com.cisco.ged125.Service;
import com.cisco.ged125.ServiceControlCall;
import com.cisco.ged125.Trunk;
import com.cisco.ged125.TrunkGroup;
import com.cisco.ged125.UnspecifiedRoutingFailureException;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.ged125.io.Ged125OutputStream;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Collections;
import com.cisco.util.SerializableIterator;
import com.cisco.util.TrackableArrayList;
import com.cisco.util.TrackableList;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Default implementation of ICM Provider.
 */
public class ProviderImpl implements Provider, Ged125MessageConstants, LogLevels, LogRealTimeFailures, Mnemonics {

    private static final int TYPICAL_NUM_CALLS = 100;
    private static final String ALL            = "ALL";
    private static final String NONE           = "NONE";

    private static final Comparator INT_COMPARATOR = new Comparator() {
        public int compare(Object o1, Object o2) {
            int first = ((Integer)o1).intValue();
            int second = ((Integer)o2).intValue();
            // Compares with < and == instead of subtraction, so ids at the int extremes cannot
            // overflow. Keys must be Integer, or a ClassCastException is thrown. Groups and
            // services therefore iterate in ascending id order.
            return first < second ? -1 : (first == second ? 0 : 1);
        }
    };

    private static class Info implements Cloneable {
        boolean scif  = false;
        boolean edfif = false;
        boolean tsif  = false;
        Date startOfDay = new Date();
        int version = 0;

        /**
         * Two Info objects are equal when their scif, edfif and tsif flags match; startOfDay and
         * version are ignored. This takes an Info argument, so it is used only where the static
         * type is Info.
         */
        public boolean equals(Info info) {
            return (scif==info.scif && edfif==info.edfif && tsif==info.tsif);
        }

        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new InternalError();
            }
        }
    }

    /**
     * Grows the list with unmodified null entries up to the given size.
     */
    private static void setSize(TrackableArrayList list, int size) {
        // This only grows the list; a smaller size is ignored. Each padding slot is marked
        // unmodified so it is not reported as a change. Example: growing from size 3 to 5 adds
        // null at indexes 3 and 4. s++ marks index s and then moves to the next slot.
        int s = list.size();
        if ( size > s ) {
            while ( s != size ) {
                list.add(null);
                list.setModified(s++,false);
            }
        }
    }

    private final Log          log;            // logger
    private final String       serviceName;    // provider name
    private String             version = String.valueOf(6);             // provider version

    private boolean            microapp = false;

    /**
     * Shared Facility daemons:
     */
    private final ClockDaemon  clockDaemon;    // clock daemon
    private final AcceptorThread acceptor;     // socket connection acceptor daemon
    private final SessionThread  session;      // communication session daemon
    private final StatisticThread statistic;   // statistic tracking daemon
    private final Object infoLock = new Object();

    /**
     * Provider Facilities:
     */
    private Info               info;           // current facilities configuration
    private boolean            wasActive= false;
    private boolean            primary  = true;
    private Info               nextInfo;       // next facility configuration

    /**
     * Provider Entities:
     */
    private final Map          groups    = Collections.synchronizedSortedMap(new TreeMap(INT_COMPARATOR));
    private final Map          services  = Collections.synchronizedSortedMap(new TreeMap(INT_COMPARATOR));
    private final TrackableList eccVariables = Collections.synchronizedTrackableList(new TrackableArrayList(25));
    private final List         delECCVariables = new ArrayList(25);
    private final Map          calls     = Collections.synchronizedMap(new HashMap(TYPICAL_NUM_CALLS));
    private final List         observers = Collections.synchronizedList(new ArrayList(2));
    private final Executor     executor;       // callback executor

    /**
     * Call Associated Data Connectors:
     */
    private volatile Map       connectors = Collections.synchronizedMap(new WeakHashMap(TYPICAL_NUM_CALLS));

    /**
     * Session Output Streams:
     */
    private Ged125OutputStream scout = null;
    private final Ged125OutputStream edfout = null;

    /**
     * Performance Monitor:
     */
    private       int  operationalStatus;
    private final PerfSessionCounter   perfSessionCounters = new PerfSessionCounter();
    private final PerfMessageCounter   perfMsgCounters     = new PerfMessageCounter();
    private final PerfDialogueCounter  perfDlgCounters     = new PerfDialogueCounter();
    /**
     * There are sixteen status slots. checkStatusVariableIndex maps an id to an index within this
     * range.
     */
    private final int[]        statusVariables = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    /**
     * Prevent client construction of Provider.
     */
    private ProviderImpl() {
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

        // A port of 0 passes this check; only negative numbers are refused.
        if ( port < 0 ) {
            throw new ProviderUnavailableException("invalid port number: "+port);
        }

        if ( log.isEnabled(DEBUG) ) {
            log.debug("initializing Provider: ICM Provider Name="+serviceName+",Port="+port);
        }

        this.info     = new Info();
        // nextInfo starts as a copy of info, so enable() edits the pending configuration without
        // touching info. The copy is shallow, so both share the same startOfDay Date.
        this.nextInfo = (Info)info.clone();

        clockDaemon = new ClockDaemon("CLOCK",log);
        statistic   = new StatisticThread();
        session     = new SessionThread();
        acceptor    = new AcceptorThread(port);
        QueuedExecutor exe = new QueuedExecutor("PROVIDER",log);
        this.executor = exe;

        String scif_s  = (String)parms.get("scif");
        String edfif_s = (String)parms.get("edfif");
        String tsif_s  = (String)parms.get("tsif");

        boolean scif  = info.scif;
        boolean edfif = info.edfif;
        boolean tsif  = info.tsif;

        // The flags must arrive nested: scif, then edfif, then tsif. The first one missing throws
        // ProviderUnavailableException, and the facilities are enabled only when all three are
        // present. A value other than "true" or "false" (in any case) is accepted but leaves the
        // flag false, its default in Info.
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
                    operationalStatus = 127;
                    log.log("OPERATIONAL_STATUS",new Object[]{
                         operationalStatus,
                         serviceName
                    });
                } else {
                    log.log("INVALID_PROVIDER_PARM",new Object[]{
                         "tsif",tsif_s,serviceName
                    });
                    throw new ProviderUnavailableException("invalid tsif flag: "+tsif_s);
                }
            } else {
                log.log("INVALID_PROVIDER_PARM",new Object[]{
                         "edfif",edfif_s,serviceName
                });
                throw new ProviderUnavailableException("invalid edfif flag: "+edfif_s);
            }
        } else {
            log.log("INVALID_PROVIDER_PARM",new Object[]{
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
        return acceptor.port;
    }

    public final int getOperationalStatus() {
        return operationalStatus;
    }

    /**
     * Logging and sending the status happen only on a real change, so repeated equal values send
     * nothing.
     */
    public final synchronized void setOperationalStatus(int status) {
        checkOperationalStatus(status);
        if ( status != operationalStatus ) {
            log.log("OPERATIONAL_STATUS",new Object[]{status,serviceName});
            operationalStatus = status;
            session.status.send();
        }
    }

    public final int getStatus(int id) {
        return statusVariables[checkStatusVariableIndex(id)];
    }

    /**
     * The index is validated first. A new status value is sent over the session only when it
     * differs from the old one.
     */
    public final synchronized void setStatus(int id, int status) {
        int idx  = checkStatusVariableIndex(id);
        int old  = statusVariables[idx];
        if ( old != status ) {
            if ( log.isEnabled(DEBUG) ) {
                log.debug("PERIPHERAL_STATUS",new Object[]{idx,status,serviceName});
            }
            statusVariables[idx] = status;
            session.status.send();
        }
    }

    public final synchronized void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public CallDataConnector setConnector(CallDataContext context, Call call) {
        if ( context == null ) {
            throw new IllegalArgumentException("context is null");
        }
        if ( call == null ) {
            throw new IllegalArgumentException("call is null");
        }

        // Only ExtendedCallImpl calls can carry a connector; for any other call this returns null.
        if ( call instanceof ExtendedCallImpl ) {
            return ((ExtendedCallImpl)call).setConnector(context);
        }

        return null;
    }

    public CallDataConnector getConnector(Call call) {
        if ( call == null ) {
            throw new IllegalArgumentException("call is null");
        }
        // A WeakHashMap backs this lookup, so an entry can vanish once its call is no longer
        // strongly referenced. The result is null for unknown calls.
        return (CallDataConnector)connectors.get(call);
    }

    public final boolean isActive() {
        return session.isActive();
    }

    public final boolean wasActive() {
        return wasActive;
    }

    public final int getState() {
        // A state of 0 means the session is active (in service), and 1 means it is not.
        return session.isActive() ? 0 : 1;
    }

    public void addObserver(ProviderObserver observer) {
        if ( observer != null ) {
            // The duplicate check and add run under the list lock, so an observer is never added
            // twice. A new observer immediately gets an event with the current in-service state.
            synchronized (observers) {
                if ( !observers.contains(observer) ) {
                    observers.add(observer);
                    ProvEv event;
                    if ( getState() == 0 ) {
                        event = new ProvInServiceEv(true,this);
                    } else {
                        event = new ProvOutOfServiceEv(true,this);
                    }
                    fireObserverEvent(event,observer);
                }
            }
        }
    }

    public ProviderObserver[] getObservers() {
        // Returns null rather than an empty array when there are no observers. The caller at 721
        // relies on this.
        ProviderObserver[] obs = null;
        synchronized (observers) {
            if ( ! observers.isEmpty() ) {
                obs = new ProviderObserver[observers.size()];
                observers.toArray(obs);
            }
        }
        return obs;
    }

    public void removeObserver(ProviderObserver observer) {
        if ( observer != null ) {
            // The ended event is sent only to an observer that was actually registered.
            if ( observers.remove(observer) ) {
                fireObserverEvent(new ProvObservationEndedEv(this),observer);
            }
        }
    }

    public void close() {
        if ( log.isEnabled(DEBUG) ) {
            log.debug("Closing Provider: ICM Provider Name="+serviceName);
        }
        // The acceptor is closed before the session.
        acceptor.close();
        session.close();
    }

    public void open(int port)
        throws ProviderUnavailableException {
        if ( log.isEnabled(DEBUG) ) {
            log.debug("Opening Provider: ICM Provider Name="+serviceName+",Port="+port);
        }
        if ( port < 0 ) {
            IllegalArgumentException e = new IllegalArgumentException("invalid port number: "+port);
            log.log("INVALID_PROVIDER_PARM",new Object[]{
                "port",Integer.valueOf(port),serviceName,e
            });
            throw new ProviderUnavailableException(e.getMessage());
        }

        acceptor.open(port);
    }

    /**
     * Only nextInfo is written here. The is...Enabled getters read info, so they do not reflect
     * this call directly. If both scif and edfif are off, the acceptor and session are paused;
     * tsif alone does not keep them running. Pausing stops the acceptor before the session, and
     * resuming starts the session before the acceptor.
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

    public void enableServiceControl(boolean enable) {
        synchronized (infoLock) {
            // infoLock is reentrant, so enable() can take it again. Reading the other two flags
            // under the same lock keeps them consistent with the value written.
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

    public final Date getStartOfDay() {
        synchronized (infoLock) {
            // This returns the Date held by info, not a copy, and the same instance is shared with
            // nextInfo.
            return info.startOfDay;
        }
    }

    public TrunkGroup createTrunkGroup(int id) {
        // Creation is idempotent. The lookup and insert happen under the map lock, so concurrent
        // callers for the same id get one shared instance.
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

    public TrunkGroup getTrunkGroup(int id) {
        synchronized (groups) {
            return (TrunkGroup)groups.get(checkTrunkGroupId(id));
        }
    }

    public Iterator getAllTrunkGroups() {
        synchronized (groups) {
            // This iterates the live values; the lock covers only creating the iterator. remove()
            // goes through removeTrunkGroup so the group's trunks are cleared as well. previous is
            // reset before super.next(), so a failing next() leaves nothing to remove. A second
            // remove() without next() throws IllegalStateException.
            return new SerializableIterator(groups.values().iterator()) {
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

    public void removeTrunkGroup(TrunkGroup group) {
        synchronized (groups) {
            // The group is checked before it is removed, and then its trunks are removed too.
            groups.remove(checkTrunkGroup(group).id);
            group.removeAllTrunks();
        }
    }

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

    public Iterator getAllServices() {
        synchronized (services) {
            // This follows the same rules as the trunk group iterator. Removal marks the service
            // unavailable.
            return new SerializableIterator(services.values().iterator()) {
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

    public void removeService(Service service) {
        synchronized (services) {
            services.remove(checkService(service).id);
            // Marking the service unavailable affects anyone still holding a reference to it,
            // since the map no longer hands it out.
            service.setAvailable(false);
        }
    }

    /**
     * A variable's index is its position in eccVariables. If the name is already registered, it is
     * re-sent only when a pending deregistration is cancelled; otherwise id becomes -1 and nothing
     * is sent. The session call is made outside the list lock.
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

        if ( eccVariables.isModified() && id != -1 ) { // <-- avoid to call registerOneVariable() multiple times
            session.registerOneVariable(name,id);
        }
    }

    /**
     * This only queues the name in delECCVariables. The name keeps its slot in eccVariables, so
     * later indexes do not shift here, and queuing the same name twice has no further effect.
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

    public Iterator getAllExpCallVariables() {
        synchronized (eccVariables) {
            return new SerializableIterator(eccVariables.iterator());
        }
    }

    /**
     * All createCall overloads lock in the same order: calls, then trunk group, then service. Keep
     * that order in any new path that takes these locks, or two threads can deadlock. The trunk
     * must be idle and the service available, or an IllegalStateException is logged and thrown. In
     * that case nothing is added to calls.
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
                    log.log("TRUNK_IN_USE",new Object[]{t.num,t.getGroupImpl().id,i,e});
                    throw e;
                }
                if ( ! s.isReallyAvailable() ) {
                    IllegalStateException e = new IllegalStateException("service #"+s.getId()+" status is UNVAILABLE");
                    log.log("SERVICE_UNAVAILABLE",new Object[]{s.id,i,e});
                    throw e;
                }
                // Call routing calls write to edfout, while service control calls write to scout.
                call = new CallRoutingCallImpl(i,t,s,edfout);
            }
            }

            calls.put(i,call);
            return call;
        }
    }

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
                    log.log("TRUNK_IN_USE",new Object[]{t.num,t.getGroupImpl().id,i,e});
                    throw e;
                }
                if ( ! s.isReallyAvailable() ) {
                    IllegalStateException e = new IllegalStateException("service #"+s.getId()+" status is UNVAILABLE");
                    log.log("SERVICE_UNAVAILABLE",new Object[]{s.id,i,e});
                    throw e;
                }
                call = new ServiceControlCallImpl(i,t,s,preRouted,scout);
            }
            }

            calls.put(i,call);
            return call;
        }
    }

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
                    log.log("SERVICE_UNAVAILABLE",new Object[]{s.id,i,e});
                    throw e;
                }
                // The trunk is picked while the group lock is held, so two creators on the same
                // group cannot pick the same free trunk.
                call = new CallRoutingCallImpl(i,g.findReallyAvailableTrunk(),s,edfout);
            }
            }

            calls.put(i,call);
            return call;
        }
    }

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
                    log.log("SERVICE_UNAVAILABLE",new Object[]{s.id,i,e});
                    throw e;
                }
                call = new ServiceControlCallImpl(i,g.findReallyAvailableTrunk(),s,preRouted,scout);
            }
            }

            calls.put(i,call);
            return call;
        }
    }

    public Call getCall(int id) {
        return (Call)calls.get(checkCallId(id,false));
    }

    public Iterator getAllCalls() {
        synchronized (calls) {
            // This iterates the live call map, not a copy.
            return new SerializableIterator(calls.values().iterator());
        }
    }

    /**
     * Runs the task on the callback executor.
     */
    private void execute(String mnemonic, Runnable run) {
        // If the thread is interrupted, the task is not run and the interruption is only logged at
        // DEBUG.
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
        ProviderObserver[] obs = getObservers();
        if ( obs != null ) {
            for ( int i = 0; i < obs.length; i++ ) {
                fireObserverEvent(event,obs[i]);
            }
        }
    }

    //
    // private classes:
    //

    private class StatisticThread implements Runnable {
        private final Object timerId;

        public StatisticThread() {
            // The reset is scheduled daily at 23:59:59.999 local time, starting with today.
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

    class CallRoutingCallImpl extends ExtendedCallImpl implements CallRoutingCall {

        private CallRoutingCallImpl(Integer id, TrunkGroupImpl.TrunkImpl trunk, ServiceImpl service, Ged125OutputStream out) {
            super(id,trunk,service,out);
        }


        private CallRoutingCallImpl() {
        }

        public synchronized void cleared(int cause) {
            // done() runs even if super.cleared() throws.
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

}
