package com.cisco.ged125.impl;

import com.cisco.ged125.Call;
import com.cisco.ged125.CallDataConnector;
import com.cisco.ged125.Provider;
import com.cisco.ged125.Service;
import com.cisco.ged125.Trunk;
import com.cisco.ged125.io.Ged125ExpCallVarArray;
import com.cisco.ged125.io.Ged125ExpCallVarValue;
import com.cisco.ged125.io.Ged125ExpCallVariable;
import com.cisco.ged125.io.Ged125InitServiceCtrlReq;
import com.cisco.ged125.io.Ged125InitServiceCtrlService;
import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.ged125.io.Ged125OutputStream;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Collections;
import com.cisco.util.TrackableArrayList;
import com.cisco.util.TrackableHashMap;
import com.cisco.util.TrackableList;
import com.cisco.util.TrackableMap;
import com.cisco.util.TrackableSet;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

// Holds the nested service and call implementations, which track service
// state and call variables and forward changes to the call data connector.
public class ProviderImpl
        implements Provider, Ged125MessageConstants,
                   LogLevels, LogRealTimeFailures, Mnemonics
{
    private final Log log;
    private final SessionThread session;
    /**
     * When false, the service status in initSC is forced to unavailable, and status reports are
     * held back while calls remain.
     */
    private boolean primary = true;
    /**
     * A name's index in this list is its wire id, for lookups in both directions.
     */
    private final TrackableList eccVariables =
        Collections.synchronizedTrackableList
            (new TrackableArrayList(25));


    /**
     * Tracks one service's status and the calls it holds. The calls are kept in three sets: not
     * yet delivered or originated, inbound, and outbound. Status changes are reported through the
     * session.
     */
    class ServiceImpl implements Service
    {
        final Integer  id;
        private boolean available = true;
        /**
         * A call sits in exactly one of these sets at a time, as moved by addInboundCall and
         * addOutboundCall.
         */
        private final Set calls    = new HashSet(100);
        private final Set inCalls  = new HashSet(100);
        private final Set outCalls = new HashSet(100);
        /**
         * Daily counters only grow here, and nothing in this class resets them.
         */
        private int callsInToday  = 0;
        private int callsOutToday = 0;
        private final int handleTimeToday = 0;
        private final int divertedInToday = 0;
        private final int divertedOutToday = 0;

        private boolean delayedOOS = false;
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

            // A service created as unavailable is not reported at creation. The one-argument
            // constructor always reports, since the flag starts true.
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

        private synchronized void initSC(Ged125InitServiceCtrlReq msg,
                                         Ged125OutputStream out)
            throws IOException
        {
            // A non-primary side always reports the service as unavailable, whatever its own flag
            // says. The counts sent are the calls now held as inbound and outbound, not the daily
            // totals.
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

        private synchronized void removeCall(CallImpl call)
        {
            calls.remove(call);
            inCalls.remove(call);
            outCalls.remove(call);
            // Retries a pending out-of-service on every removal. It takes effect only on the
            // removal that leaves the service with no calls.
            if (delayedOOS) setAvailable(false);

            // A status report put off by notifyStatus on a non-primary side is sent here, on the
            // first call removal after it was put off.
            if (delayed) { notifyStatus(); delayed  = false; }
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
         * Clears any pending out-of-service first, so a later call to setAvailable(true) while a
         * change is pending cancels it: the status reads available, no change is seen, and nothing
         * is reported.
         */
        private synchronized boolean setAvailable0(boolean available){
            delayedOOS = false;
            boolean wasAvailable = isAvailable();
            this.available = available;
            // Returns true only when the status really changes and may be reported now. Going
            // unavailable while any call is still held is put off, and false is returned.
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
                    // removeCall sees this flag and calls setAvailable(false) again when any call
                    // ends. If other calls remain, the change is put off once more, so the service
                    // goes out of service only once all three call sets are empty.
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
         * On the primary side the status is always sent at once. Otherwise it is sent only when
         * the service holds no calls, and removeCall sends it later.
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

        public boolean isAvailable(){
            return available;
        }

        /**
         * True only when the service is available and no out-of-service change is waiting for
         * calls to end.
         */
        private boolean isReallyAvailable(){
            return available && ! delayedOOS;
        }


        public final int getCallsInNow()   { return inCalls.size();  }
        public final int getCallsOutNow()  { return outCalls.size(); }
        public final int getCallsInToday() { return callsInToday;    }
        public final int getCallsOutToday(){ return callsOutToday;   }
        /**
         * Sum of both daily counters, so 5 inbound and 3 outbound give 8.
         */
        public final int getCallsHandledToday()
            { return callsInToday + callsOutToday; }
        public final int getHandleTimeToday(){return 0;}
        public final int getDivertedInToday(){return 0;}
        public final int getDivertedOutToday(){return 0;}

    }


    /**
     * Per-call state: the trunk and service it belongs to, its flags, and its call variables and
     * expanded variables. Variable changes from the application are forwarded to the call data
     * connector.
     */
    abstract class CallImpl implements Call
    {

        protected final Integer              id;
        protected       Object               mediaId   = null;
        protected final TrunkGroupImpl.TrunkImpl trunk;
        protected final TrunkGroupImpl       group;
        protected final ServiceImpl          service;

        protected boolean initialized = false;
        protected boolean cleared     = false;
        protected boolean aborted     = false;
        protected boolean done        = false;
        protected boolean inbound     = true;


        protected String ani          = null;
        protected byte[] uui          = null;
        protected String dnis         = null;

        protected volatile TrackableList variables =
            Collections.synchronizedTrackableList
                (new TrackableArrayList(11));

        /**
         * Values are either a String for a scalar variable or a TrackableArrayList for an array
         * variable.
         */
        protected volatile TrackableMap  expVariables =
            Collections.synchronizedTrackableMap
                (new TrackableHashMap(16));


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

            // The call is registered with the service and the trunk before its variables are
            // filled and before its mnemonic is set.
            service.addCall(this);
            trunk.setCall(this);

            for( int i = 0; i <= 10; i++){
                variables.add(null);
            }
            // The 11 null fillers, slots 0 to 10, are marked as unmodified, so a fresh call
            // reports no changed variables.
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
         * Every task is tagged with the call's prefix, for example "_CALL:7_SERVICE:3" for call 7
         * on service 3, followed by the given suffix.
         */
        void execute(String mnemonic, Runnable run) {
            trunk.execute( this.mnemonic + mnemonic, run);
        }

        void processMessage(Ged125Message msg, Ged125OutputStream out) {

        }



        protected synchronized boolean abort(boolean lost)
        {
            // The trunk link is dropped before the repeat check, so even a second abort, or an
            // abort of a cleared call, still detaches the call from its trunk.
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

            // Only the first abort of a call that was not cleared goes on. Any later abort returns
            // false and does nothing more.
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

            // Dropping the stream means this call object writes no more messages after the abort.
            out = null;

            log.log("ABORTING_CALL", new Object[] {id, getMediaId(),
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

        public synchronized void setANI(String ani)
        {
            checkInitialized(false);

            // Longer values are cut to the first 40 characters. A 45-character ANI keeps
            // characters 0 to 39.
            if ( ani.length() > 40 )
            {
                log.log("TRUNCATING_ANI",
                        new Object[] {ani, id, getMediaId()});
                ani = ani.substring(0, 40);
            }

            // The value goes only to the call data connector. When no connector is found, it is
            // only logged at debug level.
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

        protected synchronized void updateANI(String ani)
        {
            // A null value is ignored and is not forwarded as a clear.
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
            // Copied on the way in and on the way out, so callers never share the stored array.
            this.uui = (uui == null ? null : (byte[])uui.clone());

            if ( log.isEnabled(DEBUG) )
            {
                log.debug("Call.setUserToUserInfo(" + uui + ") " +
                          "Call id=" + id +
                          ",Media id=" + getMediaId());
            }
        }

        public byte[] getUserToUserInfo()
        {
            return (uui == null ? null : (byte[])uui.clone());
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

        public synchronized void setVariable(int index, String value)
        {
            // Index and value are first passed through the check methods, and the values they
            // return are used from here on.
            index = checkVariableIndex(index);
            value = checkVariableValue(index, value);

            CallDataConnector cdc = getConnector(this);

            if ( cdc != null )
            {
                // The local variables list is not written here. Only the connector receives the
                // value.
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

        protected synchronized void updateVariable(int index, String value)
        {
            // A null value is ignored and is not forwarded to the connector.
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

        public String getVariable(int index)
        {
            return (String)variables.get(checkVariableIndex(index));
        }

        public List getAllVariables()
        {
            return Collections.unmodifiableList(variables);
        }

        /**
         * Returns null when the iterator yields nothing, so callers can tell "no changes" apart
         * from an array of nulls.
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

                        // List slot n goes to array element n-1, so slot 1 lands in vars[0] and
                        // slot 10 in vars[9]. Slots the iterator does not yield stay null in the
                        // result.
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

        public synchronized void setExpVariableList(String name, List values){

            // A null or empty list sends nothing and clears nothing.
            if(values == null || values.isEmpty()) return;

            synchronized(expVariables)
            {
                // Elements are sent from the highest index down. A 3-element list goes out as
                // indexes 2, 1, 0. The expVariables lock is held across the whole loop, so getters
                // that lock it wait until every element is sent.
                for(int i=values.size()-1; i>=0; i--)
                {

                    setExpVariable(name,i,(String)values.get(i));
                }
            }
        }

        protected synchronized void updateExpVariable(Ged125ExpCallVariable var)
        {
            if ( var != null )
            {

                try
                {

                    // Each expanded variable has its wire id as its index in eccVariables. An id
                    // outside the list throws IndexOutOfBoundsException, which is caught below and
                    // logged as an unregistered variable.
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

                            // Any subtype other than a single value or an array element is logged
                            // and dropped.
                            log.log("UNEXPECTED_ECC_FIELD",
                                    new Object[] {var, var.getClass().getName(),
                                                  id, getMediaId()});
                        }
                }
                catch(IndexOutOfBoundsException e)
                {

                    log.log("UNREGISTERED_ECC_VAR",
                            new Object[] {Integer.valueOf(var.id), id, getMediaId()});

                }
            }
        }

        public String getExpVariable(String name)
        {
            synchronized(expVariables)
            {
                // The second argument is true for scalar access and false for array access
                // throughout this class. The value it returns is the stored entry, either a String
                // or a list.
                Object o = checkExpVariableName(name, true);
                if ( o instanceof String ){
                    return (String)o;
                }
            }
            return null;
        }

        public String getExpVariable(String name, int index)
        {
            synchronized(expVariables)
            {
                Object o = checkExpVariableName(name, false);
                checkExpVariableIndex(name, index);
                if ( o instanceof TrackableArrayList ){
                    TrackableArrayList list = (TrackableArrayList)o;
                    // An index beyond the stored list returns null rather than throwing.
                    if ( index < list.size() )
                    {
                        return (String)list.get(index);
                    }
                }
            }
            return null;

        }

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

        public Map getAllExpVariables()
        {
            // Works on a copy. List values are wrapped as unmodifiable, and the map itself is too,
            // so callers cannot change the call's state through the result.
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
                        // The wire id is the name's position in eccVariables. A name that is not
                        // registered gives -1.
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
                                // Each array element gets its own message, with its list index
                                // cast to short.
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

                    // All entries may yield nothing, for example a list with no yielded elements,
                    // so null is returned here as well as when the iterator is empty.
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
            // Both isInbound and isOutbound return false until delivered() or originated() has
            // run.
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


            // Moves the call from the service's general set to its inbound set and counts it in
            // the day's inbound total.
            service.addInboundCall(this);
            trunk.setInboundCall(this);

        }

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

            // Moves the call from the service's general set to its outbound set and counts it in
            // the day's outbound total.
            service.addOutboundCall(this);
            trunk.setOutboundCall(this);

        }
    }


}
