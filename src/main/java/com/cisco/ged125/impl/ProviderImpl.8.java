package com.cisco.ged125.impl;

import com.cisco.ged125.MicroappException;
import com.cisco.ged125.Provider;
import com.cisco.ged125.ServiceControlCall;
import com.cisco.ged125.io.Ged125DialogueFailureConf;
import com.cisco.ged125.io.Ged125DialogueFailureEvent;
import com.cisco.ged125.io.Ged125EventReport;
import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.ged125.io.Ged125MicroappRequest;
import com.cisco.ged125.io.Ged125MicroappResult;
import com.cisco.ged125.io.Ged125NewCall;
import com.cisco.ged125.io.Ged125OutputStream;
import com.cisco.ged125.io.Ged125RequestInstruction;
import com.cisco.ged125.io.Ged125RunScriptReq;
import com.cisco.ged125.io.Ged125RunScriptResult;
import com.cisco.ged125.io.Ged125ServiceControlInvokeMessage;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.TrackableArrayList;
import com.cisco.util.TrackableMap;
import com.cisco.util.TrackableSet;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.util.Iterator;

public class
        ProviderImpl
        implements Provider, Ged125MessageConstants, LogLevels, LogRealTimeFailures, Mnemonics
{
	private final Log log;

	private final PerfSessionCounter perfSessionCounters = new PerfSessionCounter();
	private final PerfDialogueCounter perfDlgCounters = new PerfDialogueCounter();

	/**
	 * Service control call; builds and sends the outgoing messages of a call
	 * (instructions, new call, failure notices, event reports, script and
	 * microapp results) and logs encoding or session failures.
	 */
	class
			ServiceControlCallImpl
			extends ExtendedCallImpl implements ServiceControlCall
	{
		/**
		 * Sequence number stamped on each outgoing message of this call, starting at 1.
		 */
		private int sendSeqNo = 1;
		private int clearedEventCode = 6;
		/**
		 * Per-call dialogue counter created from the provider-wide one; it shadows the outer field
		 * of the same name inside this class.
		 */
		private final PerfDialogueCounter.Dialogue perfDlgCounters = ProviderImpl.this.perfDlgCounters
				.createDialogue();

		/**
		 * Queues a REQUEST_INSTRUCTIONS message carrying the call's group, trunk, service,
		 * correlation id and number fields.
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
							// out is read inside the task under the call's lock, so the stream
							// present at send time is what counts. With no session the call is
							// aborted instead of sending.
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

								// Once a request has been written, clearedEventCode switches from
								// its initial 6 to 5.
								clearedEventCode = 5;
								// sendSeqNo advances only after writeMSG returns. When writing
								// throws, the next message reuses the same number.
								sendSeqNo++;
							}
						}
					} catch (IllegalArgumentException e) {
						// encoding error
						log.log("ENCODING_ERROR", new Object[]{"REQUEST_INSTRUCTIONS", id, getMediaId(), e});
					} catch (EOFException e) {
						// session lost
						log.log("ENCODING_ERROR", LogLevels.NOTIFY,
								new Object[]{"REQUEST_INSTRUCTIONS", id, getMediaId(), e});
						// EOFException and SocketException are caught before IOException, which
						// they extend. They count as a lost session, which bumps the session
						// counter and aborts the call. Other IOExceptions and
						// IllegalArgumentException are only logged and the call goes on.
						log.log("ICM_SESSION_LOST");
						perfSessionCounters.lost();
						abort(true);
					} catch (SocketException e) {
						// session lost
						log.log("ENCODING_ERROR", LogLevels.NOTIFY,
								new Object[]{"REQUEST_INSTRUCTIONS", id, getMediaId(), e});
						log.log("ICM_SESSION_LOST");
						perfSessionCounters.lost();
						abort(true);
					} catch (IOException e) {
						// encoding error
						log.log("ENCODING_ERROR", new Object[]{"REQUEST_INSTRUCTIONS", id, getMediaId(), e});
					}
				}
			});
		}

		/**
		 * Queues a NEW_CALL message carrying the call's numbers together with the modified CED,
		 * variables and expVariables.
		 */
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
								// Locks are taken in the order call, then variables, then
								// expVariables; keep this order wherever they are nested to avoid
								// deadlock.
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

										// Modified flags are cleared only after a successful
										// write, so changes that failed to send stay marked and go
										// out with the next message.
										ced.setModified(false);
										variables.setModified(false);
										@SuppressWarnings("rawtypes")
										Iterator i = ((TrackableSet) expVariables.entrySet()).iterator(true);
										// List values inside expVariables carry their own modified
										// flag and are reset one by one before the map's own flag.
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

								clearedEventCode = 5;
								sendSeqNo++;
							}
						}
					} catch (IllegalArgumentException e) {
						// encoding error
						log.log("ENCODING_ERROR", new Object[]{"NEW_CALL", id, getMediaId(), e});
					} catch (EOFException e) {
						// session lost
						log.log("ENCODING_ERROR", LogLevels.NOTIFY,
								new Object[]{"NEW_CALL", id, getMediaId(), e});
						log.log("ICM_SESSION_LOST");
						perfSessionCounters.lost();
						abort(true);
					} catch (SocketException e) {
						// session lost
						log.log("ENCODING_ERROR", LogLevels.NOTIFY,
								new Object[]{"NEW_CALL", id, getMediaId(), e});
						log.log("ICM_SESSION_LOST");
						perfSessionCounters.lost();
						abort(true);
					} catch (IOException e) {
						// encoding error
						log.log("ENCODING_ERROR", new Object[]{"NEW_CALL", id, getMediaId(), e});
					}
				}
			});
		}

		private synchronized
		void dialogueFailureConf(final Ged125ServiceControlInvokeMessage msg, final int errorCode)
		{
			// Nothing is queued for a call that has already been cleared.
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
							// Unlike the request, new call and event report paths, a missing
							// session here drops the message without aborting the call.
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
						log.log("ENCODING_ERROR", new Object[]{"DIALOG_FAILURE_CONF", id, getMediaId(), e});
					} catch (EOFException e) {
						// session lost
						log.log("ENCODING_ERROR", LogLevels.NOTIFY,
								new Object[]{"DIALOG_FAILURE_CONF", id, getMediaId(), e});
						log.log("ICM_SESSION_LOST");
						perfSessionCounters.lost();
						abort(true);
					} catch (SocketException e) {
						// session lost
						log.log("ENCODING_ERROR", LogLevels.NOTIFY,
								new Object[]{"DIALOG_FAILURE_CONF", id, getMediaId(), e});
						log.log("ICM_SESSION_LOST");
						perfSessionCounters.lost();
						abort(true);
					} catch (IOException e) {
						// encoding error
						log.log("ENCODING_ERROR", new Object[]{"DIALOG_FAILURE_CONF", id, getMediaId(), e});
					}
				}
			});
		}

		/**
		 * Sends a failure event for msg and aborts the call. With no session, the call is aborted
		 * and nothing is sent; a call that was already cleared is aborted without sending.
		 */
		private synchronized
		void dialogueFailureEvent(final Ged125Message msg, final int errorCode)
		{
			// out is captured here, before abort(false) runs, and the task writes to that captured
			// stream without checking out again, so the failure event can still be sent after the
			// call is aborted.
			final Ged125OutputStream gos = out;
			if (gos == null) {
				abort(true);
				return;
			}

			abort(false);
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
						log.log("ENCODING_ERROR", new Object[]{"DIALOG_FAILURE_EVENT", id, getMediaId(), e});
					} catch (EOFException e) {
						// session lost
						log.log("ENCODING_ERROR", LogLevels.NOTIFY,
								new Object[]{"DIALOG_FAILURE_EVENT", id, getMediaId(), e});
						// There is no abort in these handlers because the call was already aborted
						// with abort(false) before the task was queued; a lost session here only
						// updates the session counter.
						log.log("ICM_SESSION_LOST");
						perfSessionCounters.lost();
					} catch (SocketException e) {
						// session lost
						log.log("ENCODING_ERROR", LogLevels.NOTIFY,
								new Object[]{"DIALOG_FAILURE_EVENT", id, getMediaId(), e});
						log.log("ICM_SESSION_LOST");
						perfSessionCounters.lost();
					} catch (IOException e) {
						// encoding error
						log.log("ENCODING_ERROR", new Object[]{"DIALOG_FAILURE_EVENT", id, getMediaId(), e});
					}
				}
			});
		}

		/**
		 * Queues an event report. Unlike the failure confirmation, this does not check whether the
		 * call was cleared.
		 */
		private synchronized
		void eventReport(final int eventCode, Integer cause)
		{
			// the cause is only reported with event code 6
			final Integer c = (eventCode != 6) ? null : cause;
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
						log.log("ENCODING_ERROR", new Object[]{"EVENT_REPORT", id, getMediaId(), e});
					} catch (EOFException e) {
						// session lost
						log.log("ENCODING_ERROR", LogLevels.NOTIFY,
								new Object[]{"EVENT_REPORT", id, getMediaId(), e});
						log.log("ICM_SESSION_LOST");
						perfSessionCounters.lost();
						abort(true);
					} catch (SocketException e) {
						// session lost
						log.log("ENCODING_ERROR", LogLevels.NOTIFY,
								new Object[]{"EVENT_REPORT", id, getMediaId(), e});
						log.log("ICM_SESSION_LOST");
						perfSessionCounters.lost();
						abort(true);
					} catch (IOException e) {
						// encoding error
						log.log("ENCODING_ERROR", new Object[]{"EVENT_REPORT", id, getMediaId(), e});
					}
				}
			});
		}

		/**
		 * Answers a run-script request with the result, the modified CED and variables, and
		 * newTrans.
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
						log.log("ENCODING_ERROR", new Object[]{"RUN_SCRIPT_RESULT", id, getMediaId(), e});
					} catch (EOFException e) {
						// session lost
						log.log("ENCODING_ERROR", LogLevels.NOTIFY,
								new Object[]{"RUN_SCRIPT_RESULT", id, getMediaId(), e});
						log.log("ICM_SESSION_LOST");
						perfSessionCounters.lost();
						abort(true);
					} catch (SocketException e) {
						// session lost
						log.log("ENCODING_ERROR", LogLevels.NOTIFY,
								new Object[]{"RUN_SCRIPT_RESULT", id, getMediaId(), e});
						log.log("ICM_SESSION_LOST");
						perfSessionCounters.lost();
						abort(true);
					} catch (IOException e) {
						// encoding error
						log.log("ENCODING_ERROR", new Object[]{"RUN_SCRIPT_RESULT", id, getMediaId(), e});
					}
				}
			});
		}

		/**
		 * Answers a microapp request, carrying the error code and text from e when it is set.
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
									// A null exception means success, which gives error code 0 and
									// no message text.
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
						log.log("ENCODING_ERROR", new Object[]{"MICROAPP_RESULT", id, getMediaId(), ex});
					} catch (EOFException ex) {
						// session lost
						log.log("ENCODING_ERROR", LogLevels.NOTIFY,
								new Object[]{"MICROAPP_RESULT", id, getMediaId(), ex});
						log.log("ICM_SESSION_LOST");
						perfSessionCounters.lost();
						abort(true);
					} catch (SocketException ex) {
						// session lost
						log.log("ENCODING_ERROR", LogLevels.NOTIFY,
								new Object[]{"MICROAPP_RESULT", id, getMediaId(), ex});
						log.log("ICM_SESSION_LOST");
						perfSessionCounters.lost();
						abort(true);
					} catch (IOException ex) {
						// encoding error
						log.log("ENCODING_ERROR", new Object[]{"MICROAPP_RESULT", id, getMediaId(), ex});
					}
				}
			});
		}

	}

}
