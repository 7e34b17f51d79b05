package com.cisco.ged125.impl;
import com.cisco.crs.icm.ICMPGHostConfig;
import com.cisco.executor.Executor;
import com.cisco.ged125.ProvEv;
import com.cisco.ged125.Provider;
import com.cisco.ged125.ProviderObserver;
import com.cisco.ged125.ProviderUnavailableException;
import com.cisco.ged125.Service;
import com.cisco.ged125.ServiceControlCall;
import com.cisco.ged125.Trunk;
import com.cisco.ged125.TrunkGroup;
import com.cisco.ged125.io.Ged125DialogueFailureEvent;
import com.cisco.ged125.io.Ged125ExpCallVarName;
import com.cisco.ged125.io.Ged125FailureConf;
import com.cisco.ged125.io.Ged125InitServiceCtrlConf;
import com.cisco.ged125.io.Ged125InitServiceCtrlData;
import com.cisco.ged125.io.Ged125InitServiceCtrlEnd;
import com.cisco.ged125.io.Ged125InitServiceCtrlReq;
import com.cisco.ged125.io.Ged125InitServiceCtrlVRU;
import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.ged125.io.Ged125OpenConf;
import com.cisco.ged125.io.Ged125OpenReq;
import com.cisco.ged125.io.Ged125OutputStream;
import com.cisco.ged125.io.Ged125ServiceControlMessage;
import com.cisco.ged125.io.Ged125VRUStatus;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Collections;
import com.cisco.util.TrackableArrayList;
import com.cisco.util.TrackableList;
import com.cisco.wf.subsystems.ged125.CallLegsMap;
import com.cisco.wf.subsystems.ged125.SubsystemGED125;
import com.google.common.collect.ListMultimap;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

public class ProviderImpl implements Provider, Ged125MessageConstants, LogLevels, LogRealTimeFailures, Mnemonics {
        private final Log log;

    private String version = String.valueOf(6);
    private boolean microapp = false;

    private final String serviceName;
    private final SessionThread session;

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
        boolean scif = false;
        /**
         * <i>true</i> iff the event data feed interface is enabled.
         */
        boolean edfif = false;
        /**
         * <i>true</i> iff trunk status information is reported.
         */
        boolean tsif = false;
        /**
         * The start time of the Provider's statistics.
         */
        Date startOfDay = new Date();
        /**
         * Version negotiated with ICM.
         */
        int version = 0;

        /**
         * Compares the session options only.
         */
        public boolean equals(Info info)
        {
            return scif == info.scif && edfif == info.edfif && tsif == info.tsif;
        }

        public Object clone()
        {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new InternalError(); // we are Cloneable
            }
        }
    }

    /**
     * The {@link Info} of the current session. When a session is opened
     * {@link #info} is set to {@link #nextInfo}.
     */
    private Info info;
    /**
     * The {@link Info} to be used by the next session. When a session is opened
     * it becomes {@link #info} and {@link #nextInfo} is replaced by a clone of it.
     * <br>
     * {@link #info} and {@link #nextInfo} must be accessed under {@link #infoLock}.
     */
    private Info nextInfo;

    /**
     * Synchronize {@link #info} and {@link #nextInfo}. 
     */
    private final Object infoLock = new Object();

    /**
     * Trunk Groups. This TreeMap uses ICMs Integer trunk group 
     * identifiers as keys and {@link TrunkGroupImpl} group definition
     * wrappers as associated values.
     * 
     * @see #checkTrunkGroupId
     */
    private final Map groups = Collections.synchronizedSortedMap(new TreeMap(INT_COMPARATOR));

    /**
     * Service. This TreeMap uses ICMs Integer service identifiers 
     * as keys and {@link ServiceImpl} service definition
     * wrappers as associated values.
     * 
     * @see #checkServiceId
     */
    private final Map services = Collections.synchronizedSortedMap(new TreeMap(INT_COMPARATOR));

    /**
     * Expanded call variables. This TrackableList allows detecting changes
     * to the expanded call variables.
     */
    private final TrackableList eccVariables = Collections.synchronizedTrackableList(new TrackableArrayList(25));

    /**
     * ICM Calls. This HashMap holds all calls in progress,
     * indexed by their Integer call identifier.
     * 
     * @see #checkCallId
     * @see #removeCall(CallImpl)
     */
    private final Map calls = Collections.synchronizedMap(new HashMap(100));

        /**
         * The output stream of the service control session, set once the
         * service control initialization has been sent.
         */
        private Ged125OutputStream scout = null;

        private final Executor executor;

        /**
         * The current value of the operational status variable for the
         * Provider.
         * This value is not thread-synchronized, so it is not guaranteed 
         * to be updated when it is used.
         */
        private int operationalStatus;
        private final PerfSessionCounter perfSessionCounters = new PerfSessionCounter();
        private final PerfDialogueCounter perfDlgCounters = new PerfDialogueCounter();

        /**
         * The current values of the status variables for the Provider.
         * These values are not thread-synchronized, so they are not guaranteed 
         * to be updated when they are used.
         */
        private final int[] statusVariables = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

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
            synchronized (infoLock) {
                boolean edfif = nextInfo.edfif;
                boolean tsif = nextInfo.tsif;
                boolean scif = nextInfo.scif;
                try {
                    out.setVersion(msg.versionNumber);
                    if (msg.versionNumber < 3 || msg.versionNumber > 6) {
                        log.log("UNSUPPORTED_VERSION",new Object[]{new Integer(msg.versionNumber)});
                        perfSessionCounters.rejected();
                        Ged125Message fmsg = new Ged125FailureConf(msg,1);
                        out.writeMSG(fmsg);
                        return false;
                    }
                    log.log("ICM_VRU_PROTOCOL_VERSION",new Object[]{new Integer(msg.versionNumber)});

                    // with version 3 the event feed is disabled when service control is enabled
                    if (msg.versionNumber == 3 && scif && edfif) {
                        edfif = false;
                        log.log("DISABLING_EVENT_FEED",new Object[]{new Integer(msg.versionNumber)});
                    }
                    if (scif || edfif) {
                        perfSessionCounters.accepted();
                        Ged125Message omsg = new Ged125OpenConf(msg,edfif,false,edfif,tsif,scif);
                        out.writeMSG(omsg);
                        return true;
                    } else { // reject open
                        log.log("PROVIDER_DISABLED");
                        perfSessionCounters.rejected();
                        Ged125Message fmsg = new Ged125FailureConf(msg,3);
                        out.writeMSG(fmsg);
                        return false;
                    }
                } finally {
                    /* Save the protocol version negotiated with ICM and build
                     * the information for the next session, whatever the outcome.
                     */
                    this.version = String.valueOf(msg.versionNumber);
                    int v = 6;
                    try {
                        v = Integer.parseInt(this.version);
                    } catch (NumberFormatException e) {}
                    // check if the version supports MicroApp
                    if (v >= 3 && v <= 6) {
                        microapp = (Ged125MessageConstants.SUPPORTED_FEATURES[v] & 0x40) != 0;
                    }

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
            scout = out;
            } } }
        }
        /**
         * Service control request processing.
         */
        private void processSC(Ged125ServiceControlMessage msg,Ged125OutputStream out) throws IOException
        {
            Integer id = msg.schdr.dialogueId;
            CallImpl call = (CallImpl) calls.get(id);
            if (call instanceof ServiceControlCallImpl) {
                ((ServiceControlCallImpl)call).processSC(msg,out);
            } else {
                    perfDlgCounters.received(msg);
                    // a dialogue failure event is not answered by another one
                    if (!(msg instanceof Ged125DialogueFailureEvent)) {
                        Ged125Message fmsg = new Ged125DialogueFailureEvent(msg,-1,33);
                        out.writeMSG(fmsg);
                        perfDlgCounters.failure(msg,fmsg);
                    }
            }
        }
    /**
     * expanded call variable names. Return null if none.
     */
    private Ged125ExpCallVarName[] getExpCallVariables() {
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
            synchronized (calls) { synchronized (call.group) { synchronized (call.service) {
                call.service.removeCall(call);
                call.trunk.clearCall(call);
                calls.remove(call.id);

				// drop the call leg details of this call's media
				((ListMultimap) SubsystemGED125.instance().getCallLegDetailMap())
						.removeAll(call.getMediaId());
				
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
							CallLegsMap.INSTANCE.removeConatctId(String.valueOf(call.getMediaId()));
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
            if (status < 0 || status > 127) {
                IllegalArgumentException e = new IllegalArgumentException("invalid operational status: "+status);
                log.log("INVALID_OPERATIONAL_STATUS",new Object[]{new Integer(status),serviceName,e});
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
            if (id < 1 || id > 16) {
                IllegalArgumentException e = new IllegalArgumentException("invalid statusVariable index: "+id);
                log.log("INVALID_PERIPHERAL_ID",new Object[]{new Integer(id),serviceName,e});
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
            Integer i = id;
            if (id < 0 || id > 65535) {
                IllegalArgumentException e = new IllegalArgumentException("invalid trunk group identifier: "+id);
                log.log("INVALID_TRUNK_GROUP_ID",new Object[]{i,e});
                throw e;
            }
            return i;
        }

        private TrunkGroupImpl checkTrunkGroup(TrunkGroup group)
        {
            if (group == null) {
                IllegalArgumentException e = new IllegalArgumentException("invalid null trunk group");
                log.log("UNDEFINED_TRUNK_GROUP",new Object[]{"null",e});
                throw e;
            }
            if (groups.containsValue(group) == false) {
                IllegalArgumentException e = new IllegalArgumentException("trunk group #"+group.getId()+" is not defined in this provider");
                log.log("UNDEFINED_TRUNK_GROUP",new Object[]{new Integer(group.getId()),e});
                throw e;
            }
            return (TrunkGroupImpl) group;
        }

        private TrunkGroupImpl.TrunkImpl checkTrunk(Trunk trunk)
        {
            if (trunk == null) {
                IllegalArgumentException e = new IllegalArgumentException("invalid null trunk");
                log.log("UNDEFINED_TRUNK",new Object[]{"null","null",e});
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
            Integer i = id;
            if (id < -1 || id > 65535) {
                IllegalArgumentException e = new IllegalArgumentException("invalid service identifier: "+id);
                log.log("INVALID_SERVICE_ID",new Object[]{i,e});
                throw e;
            }
            return i;
        }

        private ServiceImpl checkService(Service service)
        {
            if (service == null) {
                IllegalArgumentException e = new IllegalArgumentException("invalid null service");
                log.log("UNDEFINED_SERVICE",new Object[]{"null",e});
                throw e;
            }
            if (services.containsValue(service) == false) {
                IllegalArgumentException e = new IllegalArgumentException("service #"+service.getId()+" is not defined in this provider");
                log.log("UNDEFINED_SERVICE",new Object[]{new Integer(service.getId()),e});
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
            if (name == null || name.length() == 0) {
                IllegalArgumentException e = new IllegalArgumentException("invalid null expanded call variable");
                log.log("INVALID_ECC_NAME",new Object[]{name,new Integer(0),e});
                throw e;
            } else if (name.length() > 32) {
                IllegalArgumentException e = new IllegalArgumentException("invalid expanded call variable \""+name+"\"; length = "+name.length()+" > 32");
                log.log("INVALID_ECC_NAME",new Object[]{name,new Integer(name.length()),e});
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
            if (id < 0) {
                IllegalArgumentException e = new IllegalArgumentException("invalid negative call identifier: "+id);
                log.log("INVALID_CALL_ID",new Object[]{new Integer(id),e});
                throw e;
            } else {
                Integer callId = id;
                if (duplicate && calls.containsKey(callId)) {
                    IllegalArgumentException e = new IllegalArgumentException("duplicate call identifier: "+id);
                    log.log("DUPLICATE_CALL_ID",new Object[]{callId,e});
                    throw e;
                }
                return callId;
            }
        }

    private class AcceptorThread extends Thread {

		int port = 0;
		private ServerSocket socket = null;
		private boolean accept = false;
		private boolean closed = true; // the socket is only closed through close()

		private AcceptorThread() {
		}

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
			if (!closed) {
				if (port == this.port) {
					return; // already open
				}
				close(); // must be closed before port is changed below
			}
			this.port = port;
			setName("ICMProvider-AcceptorThread-" + ProviderImpl.this.getName() + '-' + port);
			if (port != 0) {
				try {
					socket = new ServerSocket(port);
					socket.setSoTimeout(0);
					closed = false;
					notify(); // resume the accept loop
				} catch (IOException e) {
					log.log("UNABLE_INIT_VRU_PORT", new Object[] { Integer.valueOf(port), e });
					throw new ProviderUnavailableException("unable to initialize VRU connection port: " + port, e);
				}
			}
		}

		/**
		 * Close the socket
		 */
		public synchronized void close() {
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
			if (accept)
				return; // already accepting connections
			accept = true;
			notify(); // resume the accept loop
		}

		/**
		 * Pause the accept loop. A connection received while paused is dropped.
		 */
		public synchronized void pause() {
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
								if ("NONE".equals(currentPgAAddress)) {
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
								// Compare the ip address of current PG A
								// and current PG B address with the IP address of connection
								if ("ALL".equals(currentPgAAddress) || currentPgAAddress.equals(pgAddressList)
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
						if (log.isEnabled(DEBUG)) {
							log.debug("Received exception when getting icmPGConfigObject", e);
						}
					}
					log.log("ACCEPTING_VRU_CONN", new Object[] { s });
					synchronized (this) {
						if (accept) {
							s.setSoLinger(true, 0);
							// keep Nagle's algorithm enabled
							s.setTcpNoDelay(false);
							if (log.isEnabled(DEBUG)) {
								log.debug("Initializing ICM connection: ICM Connection=" + s);
							}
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

        private class StatusThread extends Thread {

            private boolean force = false;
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

            public synchronized void send()
            {
                if (scout != null || edfout != null) {
                    force = true;
                    notifyAll();
                }
            }

            public synchronized void pause()
            {
                scout = null;
                edfout = null;
                notifyAll();
            }

            public void run()
            {
                long now,next,elapsed;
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
                        force = false;
                    }
                    synchronized (ProviderImpl.this) {
                        try{
                            if (scout != null) {
                                Ged125Message vmsg = new Ged125VRUStatus(operationalStatus,statusVariables);
                                scout.writeMSG(vmsg);
                            }
                        } catch (EOFException e) {
                            log.log("ENCODING_ERROR",NOTIFY,new Object[]{"VRU_STATUS",null,null,e});
                            // set both scout and edfout as null so infinite loop doesn't happen
                            scout = edfout = null;
                            log.log("ICM_SESSION_LOST");
                            perfSessionCounters.lost(); 
                        } catch (SocketException e) {
                            log.log("ENCODING_ERROR",NOTIFY, new Object[] {"VRU_STATUS",null,null,e});
                            scout = edfout = null;
                            log.log("ICM_SESSION_LOST");
                            perfSessionCounters.lost(); 
                        } catch (IOException e) {
                            log.log("ENCODING_ERROR",new Object[]{"VRU_STATUS",null,null,e});
                        }
                    }
                }
            }
        }

}
