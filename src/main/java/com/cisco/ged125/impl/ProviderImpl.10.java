package com.cisco.ged125.impl;

import com.cisco.ged125.InvalidCallVariableException;
import com.cisco.ged125.InvalidExpCallVariableException;
import com.cisco.ged125.MicroappCollectData;
import com.cisco.ged125.MicroappContext;
import com.cisco.ged125.MicroappException;
import com.cisco.ged125.MicroappMenu;
import com.cisco.ged125.MicroappPlay;
import com.cisco.ged125.MicroappRequest;
import com.cisco.ged125.NotCancelledException;
import com.cisco.ged125.Provider;
import com.cisco.ged125.RequestRefusedException;
import com.cisco.ged125.ServiceControlCall;
import com.cisco.ged125.ServiceControlCallback;
import com.cisco.ged125.ServiceControlException;
import com.cisco.ged125.ServiceTimeoutException;
import com.cisco.ged125.UnspecifiedServiceFailureException;
import com.cisco.ged125.io.Ged125Cancel;
import com.cisco.ged125.io.Ged125MediaType;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.ged125.io.Ged125MicroappCollectData;
import com.cisco.ged125.io.Ged125MicroappMenu;
import com.cisco.ged125.io.Ged125MicroappPlay;
import com.cisco.ged125.io.Ged125MicroappPlayContinue;
import com.cisco.ged125.io.Ged125MicroappRequest;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.CompoundIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProviderImpl implements Provider, Ged125MessageConstants, LogLevels, LogRealTimeFailures, Mnemonics {
	private final Log log;

	class ServiceControlCallImpl extends ExtendedCallImpl implements ServiceControlCall {
		/**
		 * Live microapp requests are keyed by Long.valueOf(invokeId). Every terminal path removes
		 * its entry before sending the response.
		 */
		private final Map requests = new HashMap<>(8);
		private ServiceControlCallback callback = null;
		
		private abstract class MicroappRequestImpl extends ServiceControlRequestImpl implements MicroappRequest {
			Ged125MicroappRequest req = null;
			Ged125Cancel cancel = null;
			boolean cancelled = false;
			final MicroappContext context = null;		
			
			private MicroappRequestImpl(final Ged125MicroappRequest req) {				
				this.req = req;				
			}
			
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
				// The invoke id is both the request id and its key in the requests map.
				return req.invokeId; 
			}
			
			@Override
			public MicroappContext getContext() { 
				return this.context; 
			}
			
			@Override
			protected boolean stillActive() {
				// All request state is guarded by the owning call's monitor, not by the request's
				// own monitor.
				synchronized (ServiceControlCallImpl.this) {
					return !this.cancelled && super.stillActive();
				}
			}
						
			void cancel(final Ged125Cancel cancel) {
				synchronized (ServiceControlCallImpl.this) {
					if (this.completed || this.rejected) {
						requests.remove(Long.valueOf(this.req.invokeId));
						dialogueFailureConf(cancel, 35);
					}
					if (this.cancelled) {
						requests.remove(Long.valueOf(this.req.invokeId));
						dialogueFailureConf(this.req, 34);
					}
					this.cancel = cancel;
					// The callback runs later through execute(), so stillActive() is checked again
					// inside the task. A ServiceControlException thrown there is answered as a
					// refused cancel.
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
						
						// The pending cancel is cleared before the failure is sent, so completed()
						// or fail() will not answer it a second time with 35.
						Ged125Cancel msg = this.cancel;
						this.cancel = null;
						
						// Only a timeout drops the request from the map. After any other refusal
						// the request keeps running and can still complete.
						if (ex instanceof ServiceTimeoutException) {
							requests.remove(Long.valueOf(this.req.invokeId));
							dialogueFailureEvent(msg, 10);
						} else if (ex instanceof RequestRefusedException) {
							dialogueFailureConf(msg, 12);
						} else if (ex instanceof UnspecifiedServiceFailureException) {
							dialogueFailureConf(msg, 15);
						} else if (ex instanceof NotCancelledException) {
							dialogueFailureConf(msg, 35);
						} else {
							dialogueFailureConf(msg, 15);
						}
					}
				}
			}
			
			public void reject(ServiceControlException ex) {
				synchronized (ServiceControlCallImpl.this) {
					checkCancelled();
					super.reject(ex);
					// A NotCancelledException refuses only the pending cancel, not the request.
					// The rejected flag is reset so the request stays active, and it stays in the
					// requests map.
					if (ex instanceof NotCancelledException) {
						super.rejected = false;
						rejectCancel(ex);
						return;
					}
					requests.remove(Long.valueOf(this.req.invokeId));
					if (this.cancel != null) {
						dialogueFailureConf(this.cancel, 35);
						this.cancel = null;
					} 
					// A timeout is reported as a failure event and every other refusal as a
					// confirmation. A call variable error at index 3 maps to 19 + 3 - 1 = 21.
					if (ex instanceof ServiceTimeoutException) {
						dialogueFailureEvent(this.req, 10);
					} else if (ex instanceof RequestRefusedException) {
						dialogueFailureConf(this.req, 12);
					} else if (ex instanceof UnspecifiedServiceFailureException) {
						dialogueFailureConf(this.req, 15);
					} else if (ex instanceof InvalidCallVariableException) {
						// call variable errors are numbered from 19 by variable index
						dialogueFailureConf(this.req, 
							19 + ((InvalidCallVariableException)ex).getIndex() - 1);
					} else if (ex instanceof InvalidExpCallVariableException) {
						dialogueFailureConf(this.req, 32);
					} else {
						dialogueFailureConf(this.req, 15);
					}
				}
			}

			@Override
			public void completed() {
				synchronized (ServiceControlCallImpl.this) {
					checkCancelled();
					super.completed();
					requests.remove(Long.valueOf(this.req.invokeId));
					// A cancel still pending when the request finishes is answered with 35 before
					// the result goes out.
					if (this.cancel != null) {
						dialogueFailureConf(this.cancel, 35);
						this.cancel = null;
					} 
					microappResult(this.req, null); 
				}
			}
			
			@Override
			public void fail(MicroappException ex) {
				synchronized (ServiceControlCallImpl.this) {
					checkCancelled();
					// fail() marks the request completed as well. Only the exception passed to
					// microappResult tells the two outcomes apart.
					super.completed();
					requests.remove(Long.valueOf(this.req.invokeId));
					if (this.cancel != null) {
						dialogueFailureConf(this.cancel, 35);
						this.cancel = null;
					} 
					microappResult(this.req, ex); 
				}
			}

			@Override
			public void cancelled() {
				synchronized (ServiceControlCallImpl.this) {
					// These checks must pass, and a cancel must already have arrived. Otherwise an
					// IllegalStateException is thrown and no message is sent.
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
					dialogueFailureConf(this.req, 34);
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
		 * A play can arrive in several pieces, each a continue message with toBeContinued set.
		 * Terminal actions taken before the last piece arrives are parked in delayed, and add()
		 * hands them back once the final piece is seen.
		 */
		private class MicroappPlayImpl extends MicroappRequestImpl implements MicroappPlay {
			private final List reqs = new ArrayList<>(3);
			private final List iterators = new ArrayList<>(3);
			private List pendingIterators = null;
			private Runnable delayed = null;
			private boolean read = false;
			private boolean async;
			private MicroappPlay.Callback callback = null;
			private boolean lastReceived;

			private MicroappPlayImpl(final Ged125MicroappPlay req) {
				super(req);
				this.reqs.add(req);
				this.iterators.add(req.mtypes());
				this.async = req.toBeContinued;
				// When the first message is not to be continued, it is already the last piece and
				// terminal actions run at once.
				this.lastReceived = !this.async;
			}

			protected Object getRequests() { 
				return this.reqs;
			}
			
			// returns a delayed action to run once the last continuation has arrived
			Runnable add(Ged125MicroappPlayContinue req) {
				synchronized (ServiceControlCallImpl.this) {
					this.lastReceived = !req.toBeContinued;
					this.reqs.add(req);
					// Once the prompts have been read, further pieces go to the registered
					// callback. If no callback is registered yet, they are buffered in
					// pendingIterators. Before any read, they are appended to iterators so the
					// compound iterator includes them.
					if (this.read) {
						// After an action has been deferred, later pieces are not forwarded. Only
						// the final piece releases the deferred action.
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
						// async follows the latest piece only until isAsynchronous() or
						// getPrompts() has been called. After that the reported value stays fixed.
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

			void cancel(final Ged125Cancel cancel) {
				synchronized (ServiceControlCallImpl.this) {
					if (this.lastReceived) {
						super.cancel(cancel);
					} else {
						// Only the first deferred action is kept, except that completed() always
						// replaces it.
						if (this.delayed == null) {
							this.delayed = new Runnable() {
								public void run() {
									try {
										// The deferred form swallows and logs exceptions, because
										// it runs after the caller that asked for it has returned.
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
			
			@Override
			public final boolean isAsynchronous() { 
				synchronized (ServiceControlCallImpl.this) {
					// Reading marks the prompt list as consumed, so later pieces are routed to the
					// callback path in add().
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
	
			@Override
			public final void getPrompts(MicroappPlay.Callback callback) {
				synchronized (ServiceControlCallImpl.this) {
					// Only one callback may be registered. Pieces buffered so far are delivered in
					// a single call together with the current lastReceived, and the buffer is then
					// dropped.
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
				return DTMF_KEY.toDTMFString(((Ged125MicroappCollectData)this.req).dtmfTerminationKey); 
			}
			
			@Override
			public final long getInitialTimeout() { 
				// Timeouts are converted from seconds to milliseconds, for example 5 becomes 5000.
				// The long factor keeps large values from overflowing int.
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
	}
	
}
