package com.cisco.ged125.impl;
import com.cisco.executor.ClockDaemon;
import com.cisco.ged125.ProvInServiceEv;
import com.cisco.ged125.ProvOutOfServiceEv;
import com.cisco.ged125.Provider;
import com.cisco.ged125.io.Ged125CloseConf;
import com.cisco.ged125.io.Ged125CloseReq;
import com.cisco.ged125.io.Ged125DialogueFailureConf;
import com.cisco.ged125.io.Ged125DialogueFailureEvent;
import com.cisco.ged125.io.Ged125FailureConf;
import com.cisco.ged125.io.Ged125FailureEvent;
import com.cisco.ged125.io.Ged125HeartbeatConf;
import com.cisco.ged125.io.Ged125HeartbeatReq;
import com.cisco.ged125.io.Ged125InitDataReq;
import com.cisco.ged125.io.Ged125InitServiceCtrlReq;
import com.cisco.ged125.io.Ged125InputStream;
import com.cisco.ged125.io.Ged125InvokeMessage;
import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.ged125.io.Ged125OpenReq;
import com.cisco.ged125.io.Ged125OutputStream;
import com.cisco.ged125.io.Ged125PollReq;
import com.cisco.ged125.io.Ged125ServiceControlInvokeMessage;
import com.cisco.ged125.io.Ged125ServiceControlMessage;
import com.cisco.ged125.io.Ged125ServiceStatus;
import com.cisco.ged125.io.Ged125TimeSynchReq;
import com.cisco.ged125.io.Ged125TrkgrpStatus;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Collections;
import com.cisco.util.TrackableArrayList;
import com.cisco.util.TrackableList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProviderImpl
    implements Provider,
               Ged125MessageConstants, LogLevels, LogRealTimeFailures, Mnemonics {    
    
    private final Log log;
    private final ClockDaemon clockDaemon;

    private class StatisticThread
        implements Runnable {

        private final Object timerId;

        /**
         * Fires once a day at 23:59:59.999 local time. The Calendar keeps the current date, so
         * only the time of day is fixed.
         */
        public StatisticThread() {
            // scheduled daily, just before midnight
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);
            timerId = clockDaemon.executeDaily("RESET", cal.getTime(), this, false);
        }

        public void run() {
            if (log.isEnabled(DEBUG)) {
                log.debug("Resetting statistics");
            }
        }

    }

    private class SessionThread
        extends Thread {

        private Socket socket = null;
        private boolean gotSocket = false;
        private Ged125OutputStream out = null;
        private boolean accept = false;
        private boolean closing = false;
        private Ged125OpenReq openReq = null;
        private boolean scInitialized = false;
        private boolean edfInitialized = false;

        /**
         * Initialized before the constructor body runs, so it exists when start() launches run().
         */
        public final StatusThread status = new StatusThread();
       
        public SessionThread() {
            // A daemon thread so an idle session does not keep the JVM alive.
            setDaemon(true);
            if (log.isEnabled(DEBUG)) {
                log.debug("Creating new thread: Thread=GED125-SessionThread-" + ProviderImpl.this.getName() + "-" + null);
            }
            // Must stay last. The thread runs at once, and any field set after this call could be
            // seen unset by run().
            start();
        }

        /**
         * A session counts as open exactly while an open request is stored.
         */
        public final boolean isActive() {
            return openReq != null;
        }

       

        /**
         * Pending calls are aborted on every init, including init(null), before the socket is
         * swapped.
         */
        public synchronized void init(Socket s) {
            if (log.isEnabled(DEBUG)) {
                log.debug("SessionThread.init(" + s + ")");
            }
            abort();
            // A socket already taken by the run loop (gotSocket) is closed and replaced even by
            // null. A socket not yet taken is replaced only by a non-null one, so init(null)
            // cannot drop a connection the loop has not started on.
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
                // A fresh socket has not yet been taken by the run loop. The loop sets gotSocket
                // when it picks the socket up.
                gotSocket = false;
            }
            // Wakes the run loop blocked in wait() until a socket is assigned.
            notify();
            if (log.isEnabled(DEBUG)) {
                log.debug("SessionThread.init(" + s + ") - done");
            }
        }

        public void accept() {
            accept = true;
        }

        public void pause() {
            accept = false;
        }

        /**
         * Only sets a flag. processMessage sends the failure event once another message arrives.
         */
        public void close() {
            closing = true;
        }




        public void trkgrpStatus(final TrunkGroupImpl group) {
            execute("TRKGRP_STATUS", new Runnable() {
                    public void run() {
                        Ged125OutputStream gos;
                        boolean sc;
                        // The stream and flags are copied under the session lock because the
                        // reader thread may clear them at any time. From here on the local copies
                        // are used.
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
                        // Trunk lists are snapshotted under the group lock, and the writes below
                        // happen outside every lock so a slow socket does not block the group.
                        synchronized (group) {
                            inService = group.getAllInServiceTrunks();
                            outOfService = group.getAllOutOfServiceTrunks();
                            // The modcount is captured under the group lock and written back as
                            // sendcount only after a successful send. Changes made while writing
                            // keep the two apart and are sent on the next call. A failed write
                            // leaves sendcount alone, so the same state is retried.
                            modcount = group.modcount;
                            if (group.sendcount == modcount) {
                                return;
                            }
                        }
                        try {
                            if (sc) {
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
                            synchronized (group) {
                                group.sendcount = modcount;
                                if (outOfService != null) {
                                    // Only the snapshot just sent is cleared, so trunks that went
                                    // out of service during the write are kept.
                                    group.clearAllOutOfServiceTrunks(outOfService);
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            log.log("ENCODING_ERROR", new Object[] { "TRKGRP_STATUS", null, null, e });
                        } catch (EOFException e) {
                            log.log("ENCODING_ERROR", NOTIFY, new Object[] { "TRKGRP_STATUS", null, null, e });
                            // End-of-stream or a socket error while writing means the connection
                            // is gone. init(null) closes the socket, which makes the reader fail
                            // and reset the session.
                            log.log("ICM_SESSION_LOST");
                            perfSessionCounters.lost();
                            init(null);
                        } catch (SocketException e) {
                            log.log("ENCODING_ERROR", NOTIFY, new Object[] { "TRKGRP_STATUS", null, null, e });
                            log.log("ICM_SESSION_LOST");
                            perfSessionCounters.lost();
                            init(null);
                        } catch (IOException e) {
                            log.log("ENCODING_ERROR", new Object[] { "TRKGRP_STATUS", null, null, e });
                        }
                    }
                });
        }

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
                                // A non-primary provider always reports the service as
                                // unavailable.
                                Ged125Message smsg = new Ged125ServiceStatus(service.id.intValue(), (primary ? service.isAvailable() : false));
                                gos.writeMSG(smsg);
                            }
                        } catch (IllegalArgumentException e) {
                            log.log("ENCODING_ERROR", new Object[] { "SERVICE_STATUS", null, null, e });
                        } catch (EOFException e) {
                            log.log("ENCODING_ERROR", NOTIFY, new Object[] { "SERVICE_STATUS", null, null, e });
                            log.log("ICM_SESSION_LOST");
                            perfSessionCounters.lost();
                            init(null);
                        } catch (SocketException e) {
                            log.log("ENCODING_ERROR", NOTIFY, new Object[] { "SERVICE_STATUS", null, null, e });
                            log.log("ICM_SESSION_LOST");
                            perfSessionCounters.lost();
                            init(null);
                        } catch (Exception e) {
                            log.log("ENCODING_ERROR", new Object[] { "SERVICE_STATUS", null, null, e });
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
                    gotSocket = true;
                    setName("ICMProvider-SessionThread-" + ProviderImpl.this.getName() + "-" + gs);
                    try {
                        gis = new Ged125InputStream(new BufferedInputStream(gs.getInputStream()),
                                                    log, perfMsgCounters);
                        gos = new Ged125OutputStream(new BufferedOutputStream(gs.getOutputStream()),
                                                     log, perfMsgCounters);
                    } catch (IOException e) {
                        // init(null) closes the socket just taken, and continue returns to waiting
                        // for another one.
                        log.log("UNABLE_INIT_VRU_IO", new Object[] { Integer.valueOf(gs.getPort()), e });
                        init(null);
                        continue;
                    }
                }
                log.log("VRU_CONN_ESTABLISHED", new Object[] { gs.getInetAddress() });
                if (log.isEnabled(DEBUG)) {
                    log.debug("Socket established with ICM: Socket=" + gs);
                }
                while (true) {
                    if (log.isEnabled(DEBUG)) {
                        log.debug("Waiting for new ICM message");
                    }
                    try {
                        // Before an open request, 0 means reads block with no time limit. Once
                        // open, the idle timeout from that request bounds each read in
                        // milliseconds, so a silent peer ends the session.
                        gs.setSoTimeout(openReq == null ? 0 : openReq.idleTimeout);
                        Ged125Message msg = gis.readMSG();
                        processMessage(msg, gos);
                        continue;
                    } catch (InterruptedIOException e) {
                        log.log("DECODING_ERROR", new Object[] { e });
                        try {
                            gs.close();
                        } catch (IOException ioe) {
                            if (log.isEnabled(DEBUG)) {
                                log.debug("Exception occured while closing socket connection: " + gs, ioe);
                            }
                        }
                        log.log("ICM_SESSION_LOST");
                        perfSessionCounters.timeout();
                    } catch (EOFException e) {
                        log.log("DECODING_ERROR", new Object[] { e });
                        log.log("ICM_SESSION_LOST");
                        perfSessionCounters.lost();
                    } catch (SocketException e) {
                        log.log("DECODING_ERROR", new Object[] { e });
                        log.log("ICM_SESSION_LOST");
                        perfSessionCounters.lost();
                    } catch (IOException e) {
                        log.log("DECODING_ERROR", new Object[] { e });
                        continue;
                    }
                    // Teardown after a lost session: reset the state, then init(null) closes the
                    // socket the loop took, so the outer loop waits for a new one.
                    synchronized (SessionThread.this) {
                        openReq = null;
                        scInitialized = false;
                        edfInitialized = false;
                        status.pause();
                        setName("ICMProvider-SessionThread-" + ProviderImpl.this.getName() + "-" + gs);
                        init(null);
                    }
                    // Fired outside the session lock, after the state has been reset.
                    fireObserverEvent(new ProvOutOfServiceEv(false, ProviderImpl.this));
                    break;
                }
            }
        }

        private synchronized void processMessage(Ged125Message msg, Ged125OutputStream out)
            throws IOException {
            try {
                // Until an open request succeeds, every request is answered with a failure, and
                // the only state change possible is opening.
                if (!isActive()) {
                    if (msg instanceof Ged125OpenReq) {
                        Ged125OpenReq omsg = (Ged125OpenReq) msg;
                        // While paused, open requests are refused but the connection stays up.
                        if (!accept) {
                            log.log("PROVIDER_DISABLED");
                            perfSessionCounters.rejected();
                            Ged125Message fmsg = new Ged125FailureConf(omsg, 3);
                            out.writeMSG(fmsg);
                        } else if (open(omsg, out)) {
                            log.log("ICM_SESSION_ESTABLISHED");
                            // The incoming stream is kept as this.out so status updates from other
                            // threads write to the same connection.
                            wasActive = true;
                            openReq = omsg;
                            this.out = out;
                            fireObserverEvent(new ProvInServiceEv(false, ProviderImpl.this));
                            // Variables are marked modified so the new session receives all of
                            // them.
                            eccVariables.setModified(true);
                            registerVariables(true);
                        }
                    } else if ( msg instanceof Ged125ServiceControlInvokeMessage ) {
                        Ged125ServiceControlInvokeMessage imsg = (Ged125ServiceControlInvokeMessage) msg;
                        perfDlgCounters.received(imsg);
                        Ged125Message fmsg = new Ged125DialogueFailureConf( imsg, -1, 4);
                        out.writeMSG(fmsg);
                        perfDlgCounters.failure(imsg, fmsg);
                    } else if (msg instanceof Ged125InvokeMessage) {
                        Ged125InvokeMessage imsg = (Ged125InvokeMessage) msg;
                        Ged125Message fmsg = new Ged125FailureConf(imsg, 4);
                        out.writeMSG(fmsg);
                    } else if ( msg instanceof Ged125DialogueFailureEvent ) {
                        perfDlgCounters.received(msg);
                    } else if ( msg instanceof Ged125ServiceControlMessage ) {
                        Ged125ServiceControlMessage gmsg = (Ged125ServiceControlMessage) msg;
                        perfDlgCounters.received(gmsg);
                        Ged125Message fmsg = new Ged125DialogueFailureEvent( gmsg, -1, 4);
                        out.writeMSG(fmsg);
                        perfDlgCounters.failure(gmsg, fmsg);
                    } else {
                        Ged125Message fmsg = new Ged125FailureEvent(4);
                        out.writeMSG(fmsg);
                    }
                } else {
                    // A second open request on an active session is refused, and the existing
                    // session is kept.
                    if (msg instanceof Ged125OpenReq) {
                        Ged125OpenReq omsg = (Ged125OpenReq) msg;
                        perfSessionCounters.rejected();
                        Ged125Message fmsg = new Ged125FailureConf(omsg, 2);
                        out.writeMSG(fmsg);
                    } else if (msg instanceof Ged125CloseReq) {
                        Ged125CloseReq cmsg = (Ged125CloseReq) msg;
                        openReq = null;
                        this.out = null;
                        scInitialized = false;
                        edfInitialized = false;
                        status.pause();
                        log.log("ICM_SESSION_CLOSED", new Object[] { cmsg.text });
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
                        if (!isServiceControlEnabled()) {
                            log.log("SERVICE_CTRL_DISABLED");
                            Ged125Message fmsg = new Ged125DialogueFailureConf(gmsg, 17);
                            out.writeMSG(fmsg);
                        } else {
                            // scInitialized is set only after initSC returns normally. If initSC
                            // throws, status updates stay off for this session.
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
                            log.log("EVENT_FEED_DISABLED");
                            Ged125Message fmsg = new Ged125FailureConf(gmsg, 6);
                            out.writeMSG(fmsg);
                        } else {
                            log.log("IGNORING_ICM_MSG", new Object[] { msg });
                        }
                    } else if (msg instanceof Ged125PollReq) {
                        Ged125PollReq gmsg = (Ged125PollReq) msg;
                        log.log("POLLED_FEED_UNSUPPORTED");
                        Ged125Message fmsg = new Ged125FailureConf(gmsg, 7);
                        out.writeMSG(fmsg);
                    } else if (msg instanceof Ged125TimeSynchReq) {
                        Ged125TimeSynchReq gmsg = (Ged125TimeSynchReq) msg;
                        if (!isTimeSynchEnabled()) {
                            log.log("TIME_SYNCH_DISABLED");
                            Ged125Message fmsg = new Ged125FailureConf(gmsg, 9);
                            out.writeMSG(fmsg);
                        } else {
                            log.log("IGNORING_ICM_MSG", new Object[] { msg });
                        }
                    } else {
                        log.log("IGNORING_ICM_MSG", new Object[] { msg });
                    }
                }
                // A close() request is acted on only after the next message has been processed.
                // The flag is then cleared whether or not a failure event was sent.
                if (isActive() && closing) {
                    perfSessionCounters.aborted();
                    Ged125Message fmsg = new Ged125FailureEvent(3);
                    out.writeMSG(fmsg);
                }
                closing = false;
            } catch (IllegalArgumentException e) {
                log.log("ENCODING_ERROR", new Object[] { "FAILURE_EVENT", null, null, e });
            } catch (EOFException e) {
                log.log("ENCODING_ERROR", NOTIFY, new Object[] { "FAILURE_EVENT", null, null, e });
                throw e;
            } catch (SocketException e) {
                log.log("ENCODING_ERROR", NOTIFY, new Object[] { "FAILURE_EVENT", null, null, e });
                throw e;
            } catch (IOException e) {
                log.log("ENCODING_ERROR", new Object[] { "FAILURE_EVENT", null, null, e });
            } finally {
                if (log.isEnabled(DEBUG)) {
                    log.debug("processing message done: ICM Message=" + msg);
                }
            }
        }


        /**
         * Runs with the session lock held. Each call's abort is handed to that call's executor, so
         * no call code runs while the session and map locks are held.
         */
        private synchronized void abort() {
            if (log.isEnabled(DEBUG)) {
                log.debug("SessionThread.abort()");
            }
            // The synchronized map must be locked by hand while its values are iterated.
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


    }

    private final TrackableList eccVariables = Collections.synchronizedTrackableList(new TrackableArrayList(8+16+1));
    private final Map calls = Collections.synchronizedMap(new HashMap(5 * 20));
    private boolean wasActive = false;
    private boolean primary = true;

    private final PerfSessionCounter perfSessionCounters = new PerfSessionCounter();
    private final PerfMessageCounter perfMsgCounters = new PerfMessageCounter();
    private final PerfDialogueCounter perfDlgCounters = new PerfDialogueCounter();
    
}
