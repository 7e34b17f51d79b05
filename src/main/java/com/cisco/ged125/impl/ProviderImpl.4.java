package com.cisco.ged125.impl;
import com.cisco.executor.QueuedExecutor;
import com.cisco.ged125.NoIdleTrunksException;
import com.cisco.ged125.Provider;
import com.cisco.ged125.Trunk;
import com.cisco.ged125.TrunkGroup;
import com.cisco.ged125.io.Ged125ExpCallVarName;
import com.cisco.ged125.io.Ged125InitServiceCtrlReq;
import com.cisco.ged125.io.Ged125InitServiceCtrlTrkgrp;
import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.ged125.io.Ged125OpenReq;
import com.cisco.ged125.io.Ged125OutputStream;
import com.cisco.ged125.io.Ged125RegisterVariables;
import com.cisco.ged125.io.Ged125TrunkStatus;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Collections;
import com.cisco.util.SerializableIterator;
import com.cisco.util.TrackableArrayList;
import com.cisco.util.TrackableCollection;
import com.cisco.util.TrackableHashMap;
import com.cisco.util.TrackableList;
import com.cisco.util.TrackableMap;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProviderImpl
        implements Provider, Ged125MessageConstants, LogLevels, LogRealTimeFailures, Mnemonics {

    private final Log log;

    private final SessionThread session;

    private boolean primary = true;

    private final TrackableList eccVariables =
            Collections.synchronizedTrackableList(new TrackableArrayList(25));
    private final List delECCVariables = new ArrayList(25);

    private final PerfSessionCounter perfSessionCounters = new PerfSessionCounter();

    private class SessionThread extends Thread {

        private Ged125OutputStream out = null;

        private Ged125OpenReq openReq = null;

        private synchronized void registerVariables(boolean deregister) {
            final Runnable run = new Runnable() {

                public void run() {
                    final Ged125OutputStream gos;
                    // out is read under the SessionThread lock, but the write happens without it,
                    // so a slow socket does not block code that synchronizes on the session.
                    synchronized (SessionThread.this) {
                        gos = out;
                    }
                    if (gos == null) return;
                    try {
                        // register variables only when there are changes
                        synchronized (eccVariables) {
                            boolean modified = false;
                            // Pending deletions are applied first; modified becomes true only if
                            // at least one deletion was queued.
                            if (deregister) {
                                for (Iterator i = delECCVariables.iterator(); i.hasNext();) {
                                    modified = true;
                                    eccVariables.remove(i.next());
                                }
                                delECCVariables.clear();
                            }
                            // The full variable list is sent only when something changed, and the
                            // change flag is cleared only after the write succeeded, so a failed
                            // send is retried on the next call.
                            if (modified || eccVariables.isModified()) {
                                Ged125Message vmsg = new Ged125RegisterVariables
                                        ( 1023
                                        , getExpCallVariables());
                                gos.writeMSG(vmsg);
                                eccVariables.setModified(false);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        log.log("ENCODING_ERROR", new Object[] {"REGISTER_VARIABLES", null, null, e});
                    } catch (EOFException e) {
                        log.log("ENCODING_ERROR", NOTIFY, new Object[] {"REGISTER_VARIABLES", null, null, e});
                        log.log("ICM_SESSION_LOST");
                        perfSessionCounters.lost();
                        // setup new connection
                        init(null);
                    } catch (SocketException e) {
                        log.log("ENCODING_ERROR", NOTIFY, new Object[] {"REGISTER_VARIABLES", null, null, e});
                        log.log("ICM_SESSION_LOST");
                        perfSessionCounters.lost();
                        // setup new connection
                        init(null);
                    } catch (IOException e) {
                        log.log("ENCODING_ERROR", new Object[] {"REGISTER_VARIABLES", null, null, e});
                    }
                }
            };

            // The version check is made when the task is queued, not when it runs.
            synchronized (this) {
                // variable registration needs protocol version 3 or later
                if (openReq == null || openReq.versionNumber < 3) return;
                execute("REGISTER_VARIABLES", run);
            }
        }

        private synchronized void registerOneVariable(final String name, final int id) {
            final Runnable run = new Runnable() {

                public void run() {
                    final Ged125OutputStream gos;
                    synchronized (SessionThread.this) {
                        gos = out;
                    }
                    if (gos == null) return;
                    try {
                        // Sends just this one variable instead of the whole list.
                        Ged125Message vmsg = new Ged125RegisterVariables
                                ( 1023
                                , new Ged125ExpCallVarName [] {new Ged125ExpCallVarName(id, name)}
                                );
                        gos.writeMSG(vmsg);
                        eccVariables.setModified(false);
                    } catch (IllegalArgumentException e) {
                        log.log("ENCODING_ERROR", new Object[] {"REGISTER_VARIABLES", null, null, e});
                    } catch (EOFException e) {
                        log.log("ENCODING_ERROR", NOTIFY, new Object[] {"REGISTER_VARIABLES", null, null, e});
                        log.log("ICM_SESSION_LOST");
                        perfSessionCounters.lost();
                        // setup new connection
                        init(null);
                    } catch (SocketException e) {
                        log.log("ENCODING_ERROR", NOTIFY, new Object[] {"REGISTER_VARIABLES", null, null, e});
                        log.log("ICM_SESSION_LOST");
                        perfSessionCounters.lost();
                        // setup new connection
                        init(null);
                    } catch (IOException e) {
                        log.log("ENCODING_ERROR", new Object[] {"REGISTER_VARIABLES", null, null, e});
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

    private class TrunkGroupImpl implements TrunkGroup {

        final Integer id;

        private int callsInToday = 0;
        private int callsOutToday = 0;
        private final int inServiceTimeToday = 0;
        private final int inUseInboundTimeToday = 0;
        private final int inUseOutboundTimeToday = 0;
        private final int allInUseTimeToday = 0;

        private final Map trunks = new HashMap(100);
        private Iterator trunksIterator = trunks.values().iterator();
        private final TrackableMap oosTrunks = new TrackableHashMap(100);
        private int modcount = 0;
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

            int num = trunks.size();
            if (num == 0) {
                IllegalStateException e = new IllegalStateException
                        ("trunk group #" + getId() + " has no trunks defined");
                log.log("TRUNK_GROUP_EMPTY", new Object[] {id, e});
                throw e;
            }

            // Continues from wherever the shared iterator stopped and wraps once at the end, so
            // every trunk is checked at most once per call and the search starts after the last
            // trunk handed out. The iterator must be rebuilt after any change to the map
            // (createTrunk, removeTrunk, removeAllTrunks do this), or next() would fail.
            for (int i = 0; i < num; i++) {
                if (!trunksIterator.hasNext()) {
                    trunksIterator = trunks.values().iterator();
                    if (!trunksIterator.hasNext()) {
                        IllegalStateException e = new IllegalStateException
                                ("trunk group #" + getId() + " has no trunks defined");
                        log.log("TRUNK_GROUP_EMPTY", new Object[] {id, e});
                        throw e;
                    }
                }
                TrunkImpl trunk = (TrunkImpl) trunksIterator.next();
                if (trunk.isReallyAvailable()) return trunk;
            }

            // Every trunk is busy, out of service or pending out of service; this is reported as
            // NoIdleTrunksException, not IllegalStateException.
            log.log("NO_IDLE_TRUNKS", new Object[] {id});
            throw new NoIdleTrunksException
                    ("trunk group #" + getId() + " has no trunks IDLE left");
        }

        /**
         * Sends one message with the status of every defined trunk; with no trunks nothing is
         * sent. The oosTrunks change flag is cleared in both cases.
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
         * An unknown number first tries to revive the same object from oosTrunks, so an existing
         * reference stays valid; its setStatus(4) reports the change. Only a brand new trunk bumps
         * modcount here. A trunk already defined is returned unchanged.
         */
        public synchronized Trunk createTrunk(int num) {
            final Integer n = checkTrunkNum(num);
            Trunk t = (Trunk) trunks.get(n);
            if (t == null) {
                t = (Trunk) oosTrunks.remove(n);
                if (t == null) {
                    t = new TrunkImpl(n, 4);
                    modcount++;
                    // report trunk group status
                    session.trkgrpStatus(this);
                } else ((TrunkImpl) t).setStatus(4);
                trunks.put(n, t);
                trunksIterator = trunks.values().iterator();
            }
            return t;
        }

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
         * Returns null, not an empty array, when no trunk qualifies. A primary side also lists
         * removed trunks still pending out of service because of an active call. A backup side
         * leaves out any trunk that has a call.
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
         * Returns null when empty. Covers defined trunks that are out of service and entries of
         * oosTrunks taken from the tracked iterator.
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
         * trunkNumbers must not be null; getAllOutOfServiceTrunks returns null when there is
         * nothing, so callers check first.
         */
        synchronized void clearAllOutOfServiceTrunks(Integer[] trunkNumbers) {

            for (int i = 0; i < trunkNumbers.length; i++) {
                oosTrunks.setModified(trunkNumbers[i], false);
            }

        }

        /**
         * Marks busy trunks so that clearCall sends a group report when each of their calls ends.
         */
        synchronized void delayActiveCallTrunks() {

            for (Iterator i = trunks.values().iterator(); i.hasNext(); ) {
                TrunkImpl trunk = (TrunkImpl) i.next();
                if (trunk.inActiveCall()) trunk.setDelayed(true);
            }

        }

        public synchronized Iterator getAllTrunks() {
            return new SerializableIterator(trunks.values().iterator()) {

                private Object previous = null;

                public Object next() {
                    previous = null;
                    return previous = super.next();
                }

                // Requires a next() before each remove and delegates to removeTrunk so the trunk
                // is moved to oosTrunks with status 1. A trunk no longer in the group is skipped
                // without error.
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
         * Throws IllegalArgumentException for null or a trunk of another group. The trunk object
         * is parked in oosTrunks rather than dropped, so createTrunk can bring it back; its
         * out-of-service may be deferred while a call is active.
         */
        public synchronized void removeTrunk(Trunk trunk) {
            trunks.remove(checkTrunk(trunk));
            trunksIterator = trunks.values().iterator();
            trunk.setStatus(1);
            oosTrunks.put(((TrunkImpl) trunk).num, trunk);
        }

        /**
         * Uses setStatus0 so that removing many trunks sends one group report at most, and only if
         * some trunk really went out of service. i.remove() keeps the loop valid while the map
         * shrinks.
         */
        public synchronized void removeAllTrunks() {
            boolean notify = false;
            for (Iterator i = trunks.values().iterator(); i.hasNext(); ) {
                TrunkImpl trunk = (TrunkImpl) i.next();
                i.remove();
                if (trunk.setStatus0(1)) notify = true;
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
            return callsInToday;
        }

        public final int getCallsOutToday() {
            return callsOutToday;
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

        public synchronized void notifyStatus() {
            session.trkgrpStatus(this);
        }

        //------------------------------------------------------------------------------
        // local methods
        //------------------------------------------------------------------------------

        private final Integer checkTrunkNum(int num) {
            Integer n = Integer.valueOf(num);
            // Valid numbers are 0 to 65535; for example 70000 is logged and rejected.
            if (num >= 0 && num <= 65535) return n;
            IllegalArgumentException e = new IllegalArgumentException
                    ("invalid trunk number: " + num);
            log.log("INVALID_TRUNK_NUM", new Object[] {n, e});
            throw e;
        }

        private synchronized Integer checkTrunk(Trunk trunk) {
            if (trunk == null) {
                IllegalArgumentException e = new IllegalArgumentException
                        ("invalid null trunk");
                log.log("UNDEFINED_TRUNK", new Object[] {"null", "null", e});
                throw e;
            }
            if (!trunks.containsValue(trunk)) {
                IllegalArgumentException e = new IllegalArgumentException
                        ("trunk #" + trunk.getGroup().getId() + "." + trunk.getNumber() +
                         " not defined in trunk group #" + id);
                log.log("UNDEFINED_TRUNK", new Object[] {Integer.valueOf(trunk.getNumber()),
                        Integer.valueOf(trunk.getGroup().getId()), e});
                throw e;
            }
            return ((TrunkImpl) trunk).num;
        }

        private void checkTrunkStatus(int status) {
            // Only the four values named in statusString are accepted: 1 out of service, 2
            // inbound, 3 outbound, 4 idle.
            if (status != 1 &&
                    status != 2 &&
                    status != 3 &&
                    status != 4) {
                IllegalArgumentException e = new IllegalArgumentException
                        ("invalid trunk status: " + status);
                log.log("INVALID_TRUNK_STATUS", new Object[] {Integer.valueOf(status), e});
                throw e;
            }
        }

        class TrunkImpl implements Trunk {

            final Integer num;
            private int status;
            private CallImpl call = null;
            private boolean delayedOOS = false;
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

                // Each trunk owns its own executor; an idle worker is kept for 5000 ms.
                QueuedExecutor exe =
                        new QueuedExecutor("TRUNKS", log);
                exe.setKeepAliveTime(5000L);     // 5 sec
                executorQueue = exe;
                mnemonic = "TRUNK:" + num + "_GROUP:" + id;
            }

            protected void finalize() {
                executorQueue.shutdownAfterProcessingCurrentTask();
            }

            String statusString() {
                int s = status;
                switch(s) {
                    case 1:
                        return "OUT_OF_SERVICE";
                    case 2:
                        return "IN_USE_INBOUND";
                    case 3:
                        return "IN_USE_OUTBOUND";
                    case 4:
                        return "IDLE";
                    default:
                        return "unknown status: " + s;
                }
            }

            void execute(String mnemonic, Runnable run) {
                try {
                    if(log.isEnabled(DEBUG)) {
                        log.debug("Trunk.executorQueue add task for: " +
                                "Trunk Number=" + num + ",Trunk Group ID=" +
                                getGroup().getId());
                    }
                    // The task name is the trunk prefix plus the caller's name, for example
                    // "TRUNK:7_GROUP:3" followed by the given mnemonic.
                    executorQueue.execute(this.mnemonic + mnemonic, run);
                } catch (InterruptedException e) {
                    if(log.isEnabled(DEBUG)) {
                        log.debug("Trunk.executorQueue interrupted: Trunk num=" + num +
                                ",Trunk Group id=" + getGroup().getId(), e);
                    }
                }
            }

            private synchronized Ged125TrunkStatus initSC(Ged125OutputStream out) {
                // a backup side reports every trunk as out of service
                return new Ged125TrunkStatus(num,
                        primary ? status : 1);
            }

            private synchronized void setCall(CallImpl call) {
                this.call = call;
            }

            /**
             * Status 2 stays inside the in-service states, so no group report is sent; only the
             * daily inbound count rises.
             */
            private synchronized void setInboundCall(CallImpl call) {
                this.call = call;
                setStatus(2);
                callsInToday++;
            }

            private synchronized void setOutboundCall(CallImpl call) {
                this.call = call;
                setStatus(3);
                callsOutToday++;
            }

            /**
             * Only the call that holds the trunk can release it, so a stale or repeated clear is
             * ignored. The trunk then goes to 1 if an out-of-service was deferred, otherwise to 4,
             * and setStatus reports that flip on its own.
             */
            private synchronized void clearCall(CallImpl call) {
                if (this.call != null && this.call.equals(call)) {
                    this.call = null;
                    setStatus(delayedOOS ? 1 : 4);
                    // Trunks marked by delayActiveCallTrunks get one more group report once their
                    // call ends, and the mark is then cleared.
                    if (delayed) {
                        modcount++;
                        // report trunk group status
                        TrunkGroupImpl.this.notifyStatus();
                        setDelayed(false);
                    }
                }
            }

            private boolean isInService() {
                return status != 1;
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

            public synchronized void setStatus(int status) {

                checkTrunkStatus(status);
                if (setStatus0(status)) {
                    modcount++;
                    // report trunk group status
                    session.trkgrpStatus(TrunkGroupImpl.this);
                }
            }

            /**
             * Applies a status change and returns true only when the trunk crosses between in
             * service and out of service and the change should be reported. A move to out of
             * service while a call is active is deferred: the old status is restored and
             * delayedOOS is set, so the trunk keeps its call and reports nothing yet. Changes
             * inside the in-service states (for example 4 to 2) return false and are only logged.
             */
            private synchronized boolean setStatus0(int status) {
                // Any new status request cancels a pending out-of-service, so setting a busy trunk
                // back to idle undoes an earlier deferred removal.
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
                    // Deferred: getStatus now reports 1 and isReallyAvailable is false, and
                    // clearCall applies the real out-of-service when the call ends.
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
             * A pending out-of-service is shown as 1 even though the stored status is still in
             * service.
             */
            public synchronized int getStatus() {
                return delayedOOS ? 1 : status;
            }

            synchronized boolean inActiveCall() {
                return call != null;
            }

            synchronized void setDelayed(boolean delayed) {
                this.delayed = delayed;
            }

            /**
             * A trunk can be handed out only if it is idle, has no call and has no deferred
             * out-of-service.
             */
            private synchronized boolean isReallyAvailable() {
                return call == null
                        && status == 4
                        && !delayedOOS;
            }

        }

    }

}
