/*
 * Runs a singleton workflow subsystem that links the engine to ICM over GED-125. It reads a
 * properties file and three config tables, builds a Provider from a Ged125Peer, and keeps that
 * provider's trunk groups, trunks and services in step with call-control channel groups and
 * applications through event listeners. VRU scripts are loaded into a shared map guarded by a
 * reader-preference lock, and each script's expanded call variables are registered with the
 * provider. init() fixes the setup order. resetState() derives the subsystem state from provider
 * activity and the partialInit flag, and it is called after every script reload or provider
 * change.
 */
package com.cisco.wf.subsystems.ged125;

import EDU.oswego.cs.dl.util.concurrent.ReaderPreferenceReadWriteLock;

import com.cisco.app.Application;
import com.cisco.app.ApplicationAdapter;
import com.cisco.app.ApplicationEvent;
import com.cisco.call.CallContact;
import com.cisco.call.CallControlChannel;
import com.cisco.call.CallDataParameters;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelAdapter;
import com.cisco.channel.ChannelEvent;
import com.cisco.channel.Group;
import com.cisco.channel.GroupAdapter;
import com.cisco.channel.GroupEvent;
import com.cisco.cluster.Cluster;
import com.cisco.cluster.Convergence;
import com.cisco.cluster.ConvergenceAdapter;
import com.cisco.cluster.ConvergenceEvent;
import com.cisco.config.Config;
import com.cisco.config.ConfigAdapter;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactInitializer;
import com.cisco.crs.icm.ICMSubsystemConfig;
import com.cisco.crs.icm.VRUScriptConfig;
import com.cisco.crs.sysparams.SystemParamsConfig;
import com.cisco.ged125.Call;
import com.cisco.ged125.Ged125Peer;
import com.cisco.ged125.Ged125PeerFactory;
import com.cisco.ged125.ProvEv;
import com.cisco.ged125.Provider;
import com.cisco.ged125.ProviderObserver;
import com.cisco.ged125.Service;
import com.cisco.ged125.Trunk;
import com.cisco.ged125.TrunkGroup;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.io.IndentingPrintWriter;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.script.Script;
import com.cisco.script.ScriptAdapter;
import com.cisco.script.ScriptEvent;
import com.cisco.script.UserScript;
import com.cisco.util.ArrayEnumeration;
import com.cisco.util.EmptyEnumerator;
import com.cisco.util.EmptyIterator;
import com.cisco.util.MonitoringNotSupportedException;
import com.cisco.util.ObservableProperties;
import com.cisco.util.PropertiesObserver;
import com.cisco.util.SerializableIterator;
import com.cisco.wf.subsystems.jtapi.SubsystemJTAPI;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemAdapter;
import com.cisco.wfapi.subsystem.WFSubsystemException;
import com.cisco.wfapi.subsystem.WFSubsystemStateEvent;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * GED-125 subsystem for interface to ICM. The subsystem is responsible for
 * managing both ICMSubsystemConfig and VRUScriptConfig.
 *
 * The subsystem configuration is stored in
 * properties at SubsystemGED125.properties.
 *
 */
public class SubsystemGED125 extends WFGenericSubsystem implements Constants, LogLevels, LogRealTimeFailures, Mnemonics {
	/**
	 * Assigned in the constructor before anything else. setState still checks it for null before
	 * logging.
	 */
	static Log log =  null;
	/**
	 * Default only. initConfig overwrites it from the properties file each time that file is read
	 * or re-read.
	 */
	static boolean doConsultXfer = true;
	/**
	 * Default only. initConfig replaces it with the configured long value on every configuration
	 * read.
	 */
	static long rnaTimeout = 5000L;
	/**
	 * Set once by the constructor under the class lock. The static helpers below dereference it,
	 * so they fail if no instance has been built yet.
	 */
	private static SubsystemGED125 instance = null;

	/**
	 * Truncates to at most length characters, and null becomes "". For example, cut("abcdef", 3)
	 * gives "abc", and cut("ab", 3) returns "ab" unchanged.
	 */
	private static final String cut(String s, int length) {
		return (s == null ? "" : (s.length() <= length ? s : s.substring(0, length)));
	}

	/**
	 * Null-safe toString: null gives "", and anything else goes through String.valueOf.
	 */
	protected static final String string(Object s) {
		if (s == null) return "";
		return String.valueOf(s);
	}

	/**
	 * True for IDs outside the inclusive range MIN_ID..MAX_ID. Application and convergence
	 * handling skip such IDs, so no real service is created, removed or notified for them.
	 */
	static boolean dummyServiceId(int id) {
		return (id < ICMApplication.MIN_ID || id > ICMApplication.MAX_ID);
	}

	/**
	 * Reads the flag from the singleton's current ICM table snapshot, so initICMConfig must have
	 * run first.
	 */
	static boolean isGED125ServiceControlEnabled() {
		return instance.icmCfg.isSCEnabled();
	}



	/**
	 * A Helper method for the VRU, which returns
	 * the instance of the GED125script corresponding to the script ID.
	 * @param scriptId
	 * @return
	 */
	static GED125Script getGED125Script(String scriptId) {
	 
		// An interrupt during acquire does not abort the lookup. The loop retries, and the finally
		// block restores the interrupt flag so the caller still sees it.
		boolean interrupted = false;
		try {
			while (true) {
				try {
					instance.readPrefLock.readLock().acquire();
					break;
				}
				catch (InterruptedException e) {
					interrupted = true;
				}
			}
			// The key is the VRU script config name. The result is null when no script with that
			// ID is loaded.
			return (GED125Script) instance.scripts.get(scriptId);
		} finally {
			// Released in finally, so an exception in the lookup cannot leave the read lock held
			// and block later writers.
			instance.readPrefLock.readLock().release();
			if (interrupted) Thread.currentThread().interrupt();
		}
	}

	 
	 

	/**
	 * Returns null until the constructor has completed once.
	 */
	public static SubsystemGED125 instance() { return instance; }

	//========================================================================

	ConfigProperties config = null;
	/**
	 * Copied from the system params table by initSystemParams. It is null until that table has
	 * been read successfully.
	 */
	private String separator = null;
	/**
	 * Shared with call-data consumers. Its separator starts as "|" and is replaced whenever the
	 * system params table is read.
	 */
	final ParametersImpl params = new ParametersImpl();
	/**
	 * Replaced on each successful initICMConfig. If the read fails, the previous snapshot stays in
	 * place.
	 */
	ICMSubsystemConfig icmCfg = null;
	/**
	 * Cleared when monitoring of the properties file fails, and not re-created afterwards.
	 */
	private PropertiesObserver observer = null;
	/**
	 * Created once by initProvider. Most listeners return early while it is still null, so events
	 * that arrive before then are dropped.
	 */
	protected Provider provider = null;
	/**
	 * Recreated with DUMMY_SERVICE_ID on every refreshProvider. Convergence notifies it on its
	 * own, because the service loop skips dummy IDs.
	 */
	protected Service dummyService = null;

	/**
	 * Scripts hash key is the script ID acording to the VRU scripts
	 * configuration table.
	 */
	
	private Map scripts = Collections.synchronizedMap(new HashMap< String, GED125Script>(24));

	/**
	 * Parallel lists. Index i of states holds the latest reported state of the subsystem at index
	 * i of subsystems. Both lists only grow.
	 */
	private List subsystems = new ArrayList(3);
	private List states = new ArrayList(3);
	/**
	 * Starts at 1 (initializing, per setState's mapping) until the JTAPI subsystem reports its
	 * first state.
	 */
	private int jtapiState = 1;

	/**
	 * Indicates that the subsystem is initialized partially if true.
	 */
	private boolean partialInit = true;

	/**
	 * Read preference lock for scripts object.
	 */
	private ReaderPreferenceReadWriteLock readPrefLock = new ReaderPreferenceReadWriteLock();

	
	/**
	 * Each initialized CallContact adds one ICMChannel under its implementation ID. A list
	 * multimap keeps every entry, so repeated IDs accumulate rather than replace.
	 */
	private ListMultimap<Object,ICMChannel> callLegDetailMap = Multimaps.synchronizedListMultimap(ArrayListMultimap.<Object,ICMChannel>create());
	
	/**
	 * Returns the live synchronized multimap, not a copy. Iterating its views requires
	 * synchronizing on the multimap itself.
	 */
	public ListMultimap<Object, ICMChannel> getCallLegDetailMap() {
		return callLegDetailMap;
	}

	//========================================================================

	public Object callTransferred= new Object();

	/*
	 * Constructor.
	 */
	public SubsystemGED125() throws WFSubsystemException {
		// The log is obtained before the singleton check so that a second construction can log its
		// failure.
		log = Log.getLog(TRACE_SUB_FACILITY_NAME);

		// The class lock makes the check and the assignment atomic. A second constructor call
		// throws and leaves the first instance registered.
		synchronized (SubsystemGED125.class) {
			if (instance != null) {
				WFSubsystemException e = new WFSubsystemException("ICM Subsystem singleton already initialized");
				log.log(SS_ALREADY_INIT, new Object[] { e });
				log.log("ModuleRunTimeFailure", new Object[] {getInfo(), INIT_FAILURE, "CTOR"});
				throw e;
			}
			// Publishes this object for the static helpers and instance().
			instance = this;
		}
	}

	//========================================================================

	private Enumeration getGED125Scripts() throws ConfigException, IOException, ClassNotFoundException {
		// Script rows are read only when service control is enabled. Null means "nothing to read",
		// and initScriptConfig then unloads every previously loaded script.
		if (icmCfg.isSCEnabled()) {
			try {
				Config[] cfgs = VRUScriptConfig.getAllVRUScripts();
				// Wraps the config array so callers can use one Enumeration type for both the
				// populated and the missing-table cases.
				return new ArrayEnumeration(cfgs);
			}
			catch (ConfigNotFoundException cnfe) {
				// the table may not exist yet, so ignore this error.
				return EmptyEnumerator.enumeration;
			}
		}
		// Null here differs from an empty enumeration: callers skip the empty-table log and go
		// straight to unloading.
		return null;
	}

	//========================================================================
protected final Map getScriptMap() {
	
	// The copy is taken under the read lock. initScriptConfig can then remove entries from it
	// freely without touching the shared map.
	boolean interrupted = false;
	try {
		while (true) {
			try {
				instance.readPrefLock.readLock().acquire();
				break;
			}
			catch (InterruptedException e) {
				interrupted = true;
			}
		}
		// The copy is shallow: the GED125Script objects are the same instances held in the shared
		// map.
		return new HashMap(scripts);
		} finally {
            instance.readPrefLock.readLock().release();
            if (interrupted) Thread.currentThread().interrupt();
        }
}	
	//========================================================================

	/**
	 *  Read preference lock is used to return this reference.
	 * @return
	 */
	protected final Iterator getScriptIterator() {
		 
		 // Same interrupt-tolerant acquire pattern as getGED125Script. The values view is wrapped
		 // in a SerializableIterator over the shared map.
		 boolean interrupted = false;
		try {
			while (true) {
				try {
					instance.readPrefLock.readLock().acquire();
					break;
				}
				catch (InterruptedException e) {
					interrupted = true;
				}
			}
			return new SerializableIterator(scripts.values().iterator());
			} finally {
                instance.readPrefLock.readLock().release();
                if (interrupted) Thread.currentThread().interrupt();
            }
		 
	}

	//========================================================================
	/**
	 * Initializes the Contact hook used to associate a call id with a call.
	 */
	private void initContact() {
	
		// The initializer runs for every new Contact, but only CallContact instances get an
		// ICMChannel.
		Contact.addInitializer(new ContactInitializer() {
		
			public void init(final Contact contact) {
				if ( null != contact && contact instanceof CallContact) {
                    try {
                        ICMChannel icmChannel = new ICMChannel(contact);
                        // If the ICMChannel constructor throws IllegalStateException, the contact
                        // is skipped and no map entry is made.
                        callLegDetailMap.put(contact.getImplId(), icmChannel);
                    }catch (IllegalStateException e){
                        //do nothing
                    }
				}
				
			}
		});
		
		
		
	
	}

	//========================================================================

	/**
	 * Reloads the workflow of every VRU script that uses the named script.
	 */
	private synchronized void updateScript(String name) throws WFSubsystemException {
		// Walks every loaded script and reloads only those whose UserScript name equals name.
		// State is recomputed in finally even if an error escapes.
		Iterator i = getScriptIterator();
		GED125Script script = null;
		String scriptId = null;
		WFWorkflow wf = null;
		Script scriptObj = null;
		Exception excpt = null;
		try {
			while (i.hasNext())  {
				script = (GED125Script)i.next();
				try {
					scriptObj = script.getScript();
					if (scriptObj instanceof UserScript)  {
						String scriptName = ((UserScript)scriptObj).getName();
						if (scriptName!= null && scriptName.equals(name)) {
							scriptId = script.getId();
							// The workflow is loaded once, on the first match, and the same
							// WFWorkflow object is given to every later match. If scripts A and B
							// both use the same script name, load() runs once and both get that
							// instance.
							if (wf == null) {
								wf = scriptObj.load();
								// Dynamic expanded variables are checked before registration, so a
								// failing check skips registering and lands in the catch below.
								GED125Script.checkDynamicExpVariables(wf); 
								registerExpCallVariables(wf);
							}
							script.setWorkflow(wf);
							log.log(VRU_SCRIPT_RELOADED, new Object[] { scriptId });
						}
					}
				}
				catch(Exception ee)  {
					// A failure unloads only this script: it is logged, removed under the write
					// lock and disposed. The loop then carries on with the remaining scripts.
					log.log(VRU_SCRIPT_LOAD_ERROR, new Object[] {
						scriptId, (scriptObj == null ? "null" : scriptObj.getDisplayName()), ee 
					});
				
					boolean interrupted = false;
					try {
						while (true) {
							try {
								readPrefLock.writeLock().acquire();
								break;
							}
							catch (InterruptedException e) {
								interrupted = true;
							}
						}
						// The write lock excludes getGED125Script and the other readers while the
						// entry is removed.
						scripts.remove(scriptId);
						} finally {
	                        readPrefLock.writeLock().release();
	                        if (interrupted) Thread.currentThread().interrupt();
	                    }
					script.dispose();
					log.log(VRU_SCRIPT_UNLOADED, new Object[] { scriptId });
					// Only the most recent failure is kept. It is not rethrown and serves only to
					// mark the subsystem as partially initialized.
					excpt = ee;
				}
			}
			
		}
			finally {
			// Setting partialInit before resetState makes an active provider report state 6
			// (partial service) instead of 2.
			if (excpt != null) {
				partialInit = true;
			}
			resetState();
		}
	}

	//========================================================================

	private void updateScripts() throws WFSubsystemException {
		// Re-reads the ICM table, then fully re-syncs the script map. State is reset in finally so
		// it reflects a failure in either step.
		if (log.isEnabled(DEBUG)) {
			log.debug("refreshing scripts ...");
		}
		try {
			// This runs first so that the service-control flag used by getGED125Scripts is
			// current.
			initICMConfig();
			initScriptConfig();
			if (log.isEnabled(DEBUG)) {
				log.debug("... scripts refreshed");
			}
		}
		finally {
			resetState();
		}
	}

	//========================================================================

	/**
	 * Initializes GED125 subsystem configuration and places it into instance
	 * variable.
	 *
	 * @throws WFSubsystemException if the configuration cannot be initialized.
	 */
	private synchronized void initConfig() throws WFSubsystemException {
		// The properties wrapper is built only once. Later calls from ConfigObserver.update skip
		// this block and only re-read the two values below.
		if (config == null) {
			try {
				ObservableProperties props = (ObservableProperties)Config.getProperties(CONFIG_FILENAME);
				config = new ConfigProperties(props, new DefaultProperties(), log);
				// If monitoring is unsupported, the ConfigObserver constructor throws after config
				// has been assigned. Configuration still works, but file changes are not observed.
				observer = new ConfigObserver(props);
			}
			catch(MonitoringNotSupportedException e) {
				log.log(ICM_CFG_MONITOR_FAIL, new Object[] { e });
				// otherwise ignore this exception.
			}
			catch(Exception e) {
				// Any other failure is logged as a runtime failure and rethrown wrapped, which
				// makes init set state 5.
				log.log("ModuleRunTimeFailure", new Object[] {
					getInfo(), INIT_FAILURE, "ICM_CFG"
				});
				throw new WFSubsystemException("unable to initialize ICM Subsystem configuration", e);
			}
		}
		// The full configuration listing is written only at DEBUG level.
		if (log.isEnabled(DEBUG)) {
			IndentingPrintWriter debugWriter = log.debugWriter(DEBUG);
			log.debug(DEBUG, "configuration (SubsystemGED125.properties): ");
			debugWriter.increaseIndent();
			try {
				config.list(debugWriter);
				debugWriter.flush();
			}
			finally {
				// Decreasing the indent in finally keeps the shared debug writer's indentation
				// balanced even if listing throws.
				debugWriter.decreaseIndent();
			}
		}
		// These values are re-read on every call, so an observed edit to the properties file takes
		// effect without a restart.
		doConsultXfer = config.getBooleanProperty(CONFIG_CONSULT_XFER);
		rnaTimeout = config.getLongProperty(CONFIG_RNA_TIMEOUT);
	}

	//========================================================================

	private synchronized void initICMConfig() throws WFSubsystemException {
		try {
			// The field is replaced only when the fetch succeeds.
			icmCfg = ICMSubsystemConfig.getICMSubsystem();
		}
		catch(Exception ee) {
			log.log(CFG_ACCESS_ERROR, new Object[] { ee });
			log.log("ModuleRunTimeFailure", new Object[] {
				getInfo(), INIT_FAILURE, "ICM_CFG_TABLE"
			});
			throw new WFSubsystemException("unable to access ICM cfg table", ee);
		}
		// also init sys param table info

		initSystemParams();

		// The port, service-control, event-datafeed and time-sync values logged here are the same
		// ones later used to build and enable the provider.
		if (log.isEnabled(DEBUG)) {
			log.debug("ICM Configuration: {port=" + icmCfg.getVRUPort() +
				",scif=" + icmCfg.isSCEnabled() +
				",edfif=" + icmCfg.getEventDatafeed() +
				",tsif=" + icmCfg.getTimeSync() + "}");
		}
	}

	//========================================================================

	private synchronized void initSystemParams() throws WFSubsystemException {
		try {
			// The separator is stored both in the field returned by getSeparator and in params.
			// The two stay equal only because this method writes both.
			SystemParamsConfig spc = SystemParamsConfig.getSystemParamsConfig();
			separator = spc.getParamSeparator();
			params.setSeparator(separator);
		}
		catch (Exception ee) {
			// A read failure leaves both the field and params at their previous values.
			log.log(CFG_ACCESS_ERROR, new Object[] { ee });
			log.log("ModuleRunTimeFailure", new Object[] {
				getInfo(), INIT_FAILURE, "ICM_CFG_TABLE"
			});
			throw new WFSubsystemException("unable to read ICM cfg table", ee);
		}
	}

	//========================================================================

	/**
	 * Pre-loads VRU scripts from the configuration table.
	 */
	private synchronized void initScriptConfig() throws WFSubsystemException {
		// Stays true unless the whole pass finishes without any error (see the end of the method).
		// resetState therefore reports partial service after any failure.
		partialInit = true;
		WFSubsystemException wfe = null;
		// Whatever is still in this snapshot after the loop is a script no longer configured, and
		// it gets unloaded.
		Map origScripts = getScriptMap();
		// Collects IDs seen in this pass so that duplicate rows can be detected.
		Set s = new TreeSet(new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((String)o1).compareTo((String)o2);
			}
		});
		Enumeration configs = null;
		try {
			// A table read error is recorded rather than thrown at once. This lets the unload step
			// still run before the error surfaces.
			configs = getGED125Scripts();
		}
		catch(Exception ee) {
			log.log(CFG_READ_ERROR, new Object[] { "VRU_SCRIPTS", ee });
			wfe = new WFSubsystemException("unable to load VRU scripts cfg table", ee);
		}
		if (configs != null) {
			// An empty table is logged. All previously loaded scripts are then unloaded by the
			// step after the loop.
			if (!configs.hasMoreElements()) {
				log.log(CFG_EMPTY_TABLE, new Object[] { "VRU_SCRIPTS" });
			}
			else while (configs.hasMoreElements()) {
				VRUScriptConfig cfg = (VRUScriptConfig)configs.nextElement();
				String id = cfg.getName();
				GED125Script script = null;
				try {
					// For rows A, B, A, scripts A and B load and the second A is rejected. The
					// throw happens before script is assigned, so the catch below disposes
					// nothing, and the error is kept in wfe.
					if (s.contains(id)) {
						log.log(CFG_DUP_OBJECT, new Object[] { id, "VRU_SCRIPTS" });
						throw new WFSubsystemException("VRU script \"" + id + "\" is not loaded because there are multiple configured instances");
					}
					s.add(id);
					// An existing script is reused and taken out of the snapshot so it escapes the
					// unload step. A new one is created otherwise.
					script = (GED125Script)origScripts.get(id);
					boolean reload;
					if (script != null) {
						reload = true;
						origScripts.remove(id);
					}
					else {
						reload = false;
						script = new GED125Script();
					}
					if (script != null) {
						try {
							// A reused script is already in the shared map, so only new scripts
							// are inserted under the write lock.
							script.setConfiguration(cfg);
							if (!reload) {
								boolean interrupted = false;
								try {
									while (true) {
										try {
											readPrefLock.writeLock().acquire();
											break;
										}
										catch (InterruptedException e) {
											interrupted = true;
										}
									}
									scripts.put(id, script);
									} finally {
                                        readPrefLock.writeLock().release();
                                        if (interrupted) Thread.currentThread().interrupt();
                                    }
							}
						}
						catch(Exception ee) {
							
							// If configuring fails, the entry is removed and a wrapped exception
							// is rethrown. The outer catch then disposes the script and records
							// the error.
							log.log(VRU_SCRIPT_LOAD_ERROR, new Object[] {
								id, cfg.getScriptExpression().getDisplayableText(), ee
							});
							boolean interrupted = false;
							try {
								while (true) {
									try {
										readPrefLock.writeLock().acquire();
										break;
									}
									catch (InterruptedException e) {
										interrupted = true;
									}
								}
								scripts.remove(id);
								} finally {
                                    readPrefLock.writeLock().release();
                                    if (interrupted) Thread.currentThread().interrupt();
                                }
							
							throw new WFSubsystemException("unable to load script: " +
								cfg.getScriptExpression().getDisplayableText() +
								" for VRU script \"" +
								id + "\"", ee);
						}
						// The message tells a reload of an existing script apart from a first
						// load.
						log.log((reload ? VRU_SCRIPT_RELOADED : VRU_SCRIPT_LOADED), new Object[] { id });
						// Expanded call variables in the newly configured workflow are registered
						// with the provider. This does nothing while the provider is still null.
						registerExpCallVariables(script.getWorkflow());
					}
				}
				catch(WFSubsystemException ee) {
					// Disposal happens only when a script object exists; a duplicate row leaves it
					// null.
					if (script != null) {
						script.dispose();
						log.log(VRU_SCRIPT_UNLOADED, new Object[] { script.getId() });
					}
					// The first error wins. Later failures are logged by their own path but not
					// rethrown.
					if (wfe == null) {
						wfe = ee;
					}
				}
			}
		}
		// unload scripts that have been removed
		Iterator i = origScripts.values().iterator();
		// Removes scripts whose rows disappeared, or all scripts when service control is off.
		while (i.hasNext()) {
			GED125Script script = (GED125Script)i.next();
			String id = script.getId();
			script.dispose();
			boolean interrupted = false;
			try {
				while (true) {
					try {
						readPrefLock.writeLock().acquire();
						break;
					}
					catch (InterruptedException e) {
						interrupted = true;
					}
				}
				scripts.remove(id);
					} finally {
                readPrefLock.writeLock().release();
                if (interrupted) Thread.currentThread().interrupt();
            }
			log.log(VRU_SCRIPT_UNLOADED, new Object[] { id });
		}
		// Rethrown only after cleanup has finished, so removed rows are still unloaded.
		// partialInit then stays true.
		if (wfe != null) {
				throw wfe;
			}
		partialInit = false;
	}

	//========================================================================
private synchronized void initScript(String oldScriptID, String newScriptID) throws WFSubsystemException {
		
		// Targeted variant of initScriptConfig: configures only newScriptID and unloads
		// oldScriptID when the ID has changed. Like the full pass, it clears partialInit only on
		// success.
		partialInit = true;
		WFSubsystemException wfe = null;
		 
		Enumeration configs = null;
		try {
			// Same null-when-service-control-disabled contract as the full pass. In that case
			// nothing is loaded, but the old ID can still be unloaded.
			configs = getGED125Scripts();
		}
		catch(Exception ee) {
			log.log(CFG_READ_ERROR, new Object[] { "VRU_SCRIPTS", ee });
			wfe = new WFSubsystemException("unable to load VRU scripts cfg table", ee);
		}
		if (configs != null) {
			if (configs.hasMoreElements()) {
				VRUScriptConfig cfg = null;
				// Linear scan over all rows; the first row whose name matches is used.
				while (configs.hasMoreElements()) {
					VRUScriptConfig item = (VRUScriptConfig)configs.nextElement();
					String scriptId = item.getName();
					if (scriptId != null && scriptId.equals(newScriptID)) {
						cfg = item;
						break;
					}
				}
				// A missing row is recorded as the error to throw. The old script is still
				// unloaded below before that happens.
				if (cfg == null) {
					wfe = new WFSubsystemException("VRU script \"" + newScriptID + "\" is not loaded because there is no configured instance of it was loaded into the VRU scripts cfg table");
					log.log(VRU_SCRIPT_LOAD_ERROR, new Object[] { newScriptID, newScriptID, wfe });
					
				}
				else {
					// An existing script is reconfigured in place, so it is not reinserted into
					// the map.
					GED125Script script = getGED125Script(newScriptID);
					boolean reload;
					if (script != null) {
						reload = true;
					}
					else {
						reload = false;
						script = new GED125Script();
					}
						try {
							script.setConfiguration(cfg);
							if (!reload) {
								boolean interrupted = false;
								try {
									while (true) {
										try {
											readPrefLock.writeLock().acquire();
											break;
										}
										catch (InterruptedException e) {
											interrupted = true;
										}
									}
									scripts.put(newScriptID, script);
									} finally {
                                        readPrefLock.writeLock().release();
                                        if (interrupted) Thread.currentThread().interrupt();
                                    }
							}
						}
						catch(Exception ee) {
							
							// If configuring fails, the new ID is removed and the exception is
							// thrown at once. This skips the old-ID unload step and leaves
							// partialInit true.
							log.log(VRU_SCRIPT_LOAD_ERROR, new Object[] {
								newScriptID, cfg.getScriptExpression().getDisplayableText(), ee
							});
							boolean interrupted = false;
							try {
								while (true) {
									try {
										readPrefLock.writeLock().acquire();
										break;
									}
									catch (InterruptedException e) {
										interrupted = true;
									}
								}
								scripts.remove(newScriptID);
								} finally {
                                    readPrefLock.writeLock().release();
                                    if (interrupted) Thread.currentThread().interrupt();
                                }
							
							throw new WFSubsystemException("unable to load script: " +
								cfg.getScriptExpression().getDisplayableText() +
								" for VRU script \"" +
								newScriptID + "\"", ee);
						}
						// The message tells a reload of an existing script apart from a first
						// load.
						log.log((reload ? VRU_SCRIPT_RELOADED : VRU_SCRIPT_LOADED), new Object[] { newScriptID });
						registerExpCallVariables(script.getWorkflow());
					}
			}
			else {
				log.log(CFG_EMPTY_TABLE, new Object[] { "VRU_SCRIPTS" });
			}
		}
		// unload the old script when the script ID has changed
		if (oldScriptID != null && !oldScriptID.equals(newScriptID)) {
				// Disposed before removal, so by the time the entry is removed its resources are
				// already released.
				GED125Script script = getGED125Script(oldScriptID);
				script.dispose();
				boolean interrupted = false;
				try {
					while (true) {
						try {
							readPrefLock.writeLock().acquire();
							break;
						}
						catch (InterruptedException e) {
							interrupted = true;
						}
					}
					scripts.remove(oldScriptID);
						} finally {
                    readPrefLock.writeLock().release();
                    if (interrupted) Thread.currentThread().interrupt();
                }
				log.log(VRU_SCRIPT_UNLOADED, new Object[] { oldScriptID });
		}
		// The error is deferred until after the old-script unload, matching the full pass.
		if (wfe != null) {
				throw wfe;
			}
		partialInit = false;
	}
	//========================================================================

	/**
	 * Initializes listeners to ICMSubsystemConfig, VRUScriptsConfig and
	 * SystemParamsConfig tables.
	 */
	private synchronized void initICMConfigListeners() {
		// Each of the three registrations has its own try block, so failing to add one listener
		// does not stop the others.
		try {
			ICMSubsystemConfig.addConfigListener(new ConfigAdapter() {
				public void configCreated(ConfigEvent event) {
					// Created, refresh and refresh-all events all go through configModified, so
					// every kind of table change is handled the same way.
					configModified(event);
				}

				public void configModified(ConfigEvent event) {
					if (log.isEnabled(DEBUG)) {
						log.debug("ICM Subsystem Config Update: " + event);
					}
					try {
						// Re-reads the table, then reopens and re-enables the provider with the
						// new settings. Errors were already logged inside those calls and are
						// dropped here.
						initICMConfig();
						refreshProvider();
					}
					catch(WFSubsystemException e) {
					}
				}

				public void configRefresh(ConfigEvent event) {
					configModified(event);
				}

				public void configRefreshAll(ConfigEvent event) {
					configModified(event);
				}
			});
		}
		catch(ConfigException ce) {
			log.log(UNABLE_ADD_CFG_LISTENER, new Object[] { ce });
		}
		try {
			// Every VRU script event, whether create, modify or delete, triggers a full re-sync of
			// the script map rather than a single-script update.
			VRUScriptConfig.addConfigListener(new ConfigAdapter() {
				public void configCreated(ConfigEvent event) {
					if (log.isEnabled(DEBUG)) {
						log.debug("VRU Script Created: " + event);
					}
					try {
						updateScripts();
					}
					catch(WFSubsystemException e) {
					}
				}

				public void configModified(ConfigEvent event) {
					if (log.isEnabled(DEBUG)) {
						log.debug("VRU Script Updated: " + event);
					}
					try {
						updateScripts();
					}
					catch(WFSubsystemException e) {
					}
				}

				public void configDeleted(ConfigEvent event) {
					if (log.isEnabled(DEBUG)) {
						log.debug("VRU Script Deleted: " + event);
					}
					try {
						updateScripts();
					}
					catch(WFSubsystemException e) {
					}
				}

				public void configRefresh(ConfigEvent event) {
					configModified(event);
				}

				public void configRefreshAll(ConfigEvent event) {
					if (log.isEnabled(DEBUG)) {
						log.debug("Refresh all VRU Scripts: " + event);
					}
					try {
						updateScripts();
					}
					catch(WFSubsystemException e) {
					}
				}
			});
		}
		catch(ConfigException ce) {
			log.log(UNABLE_ADD_CFG_LISTENER, new Object[] { ce });
		}
		try {
			// System params changes only refresh the parameter separator.
			SystemParamsConfig.addConfigListener(new ConfigAdapter() {
				public void configCreated(ConfigEvent event) {
					configModified(event);
				}
				public void configModified(ConfigEvent event) {
					if (log.isEnabled(DEBUG)) {
						log.debug("System Params Config Updated: " + event);
					}
					try {
						initSystemParams();
					}
					catch (WFSubsystemException e) {
					}
				}
				public void configRefresh(ConfigEvent event) {
					configModified(event);
				}
				public void configRefreshAll(ConfigEvent event) {
					configModified(event);
				}
			});
		}
		catch(ConfigException ce) {
			log.log(UNABLE_ADD_CFG_LISTENER, new Object[] { ce });
		}	 
	}

	//========================================================================

	/**
	 * Adds listeners to GroupEvents, ChannelEvents, ApplicationEvents,
	 * ScriptEvents and ConvergenceEvents.
	 */
	private synchronized void initListeners() {
		if (log.isEnabled(DEBUG)) {
			log.debug("initializing listeners");
		}
		// Each group handler ignores groups whose channel class is not CallControlChannel or a
		// subclass of it.
		Group.addAllGroupListener(new GroupAdapter() {
			public void groupInService(GroupEvent event) {
				Group group = event.getGroup();
				if (!CallControlChannel.class.isAssignableFrom(group.getChannelClass())) {
					return;
				}
				if (log.isEnabled(XDEBUG))
					log.debug(GROUP_EVENT, XDEBUG, new Object[] { group.getId(), event });
				// The lookup result is discarded; this handler changes no trunk group.
				if (provider == null) return;
				provider.getTrunkGroup(group.getId());
			}

			public void groupPartialService(GroupEvent event) {
				Group group = event.getGroup();
				if (!CallControlChannel.class.isAssignableFrom(group.getChannelClass())) {
					return;
				}
				if (log.isEnabled(XDEBUG))
					log.debug(GROUP_EVENT, XDEBUG, new Object[] { group.getId(), event });
				if (provider == null) return;
				provider.getTrunkGroup(group.getId());
			}

			public void groupOutOfService(GroupEvent event) {
				Group group = event.getGroup();
				if (!CallControlChannel.class.isAssignableFrom(group.getChannelClass())) {
					return;
				}
				if (log.isEnabled(XDEBUG))
					log.debug(GROUP_EVENT, XDEBUG, new Object[] { group.getId(), event });
				if (provider == null) return;
				provider.getTrunkGroup(group.getId());
			}

			public void groupDisposed(GroupEvent event) {
				Group group = event.getGroup();
				if (!CallControlChannel.class.isAssignableFrom(group.getChannelClass())) {
					return;
				}
				if (log.isEnabled(XDEBUG))
					log.debug(GROUP_EVENT, XDEBUG, new Object[] { group.getId(), event });
				// A disposed group's trunk group is removed from the provider. An
				// IllegalArgumentException from the removal is ignored.
				if (provider == null) return;
				TrunkGroup tg = provider.getTrunkGroup(group.getId());
				if (tg != null) {
					try {
						provider.removeTrunkGroup(tg);
					}
					catch(IllegalArgumentException e) {
					}
				}
			}

			public void groupChannelsAdded(GroupEvent event) {
				Group group = event.getGroup();
				if (!CallControlChannel.class.isAssignableFrom(group.getChannelClass())) {
					return;
				}
				if (log.isEnabled(XDEBUG))
					log.debug(GROUP_EVENT, XDEBUG, new Object[] { group.getId(), event });
				// Added or removed channels trigger a full re-sync of the group's trunks.
				updateTrunkGroup(group);
			}

			public void groupChannelsRemoved(GroupEvent event) {
				Group group = event.getGroup();
				if (!CallControlChannel.class.isAssignableFrom(group.getChannelClass())) {
					return;
				}
				if (log.isEnabled(XDEBUG)) {
					log.debug(GROUP_EVENT, XDEBUG, new Object[] { group.getId(), event });
				}
				updateTrunkGroup(group);
			}

		});
		// Channel state changes update only that channel's trunk. channelDisposed just logs and
		// leaves trunk cleanup to the group events.
		Channel.addAllChannelListener(new ChannelAdapter() {
			public void channelOutOfService(ChannelEvent event) {
				Channel channel = event.getChannel();
				if (!(channel instanceof CallControlChannel)) {
					return;
				}
				if (log.isEnabled(XDEBUG)) {
					log.debug(CHANNEL_EVENT, XDEBUG, new Object[] { channel.getId(), event });
				}
				updateTrunkGroup(channel);
			}

			public void channelIdle(ChannelEvent event) {
				Channel channel = event.getChannel();
				if (!(channel instanceof CallControlChannel)) {
					return;
				}
				if (log.isEnabled(XDEBUG)) {
					log.debug(CHANNEL_EVENT, XDEBUG, new Object[] { channel.getId(), event });
				}
				updateTrunkGroup(channel);
			}

			public void channelInUse(ChannelEvent event) {
				Channel channel = event.getChannel();
				if (!(channel instanceof CallControlChannel)) {
					return;
				}
				if (log.isEnabled(XDEBUG)) {
					log.debug(CHANNEL_EVENT, XDEBUG, new Object[] { channel.getId(), event });
				}
				updateTrunkGroup(channel);
			}

			public void channelDisposed(ChannelEvent event) {
				Channel channel = event.getChannel();
				if (!(channel instanceof CallControlChannel)) {
					return;
				}
				if (log.isEnabled(XDEBUG)) {
					log.debug(CHANNEL_EVENT, XDEBUG, new Object[] { channel.getId(), event });
				}
			}
		});
		Application.addAllApplicationListener(new ApplicationAdapter() {
			public void appLoaded(ApplicationEvent event) {
				if (log.isEnabled(XDEBUG)) {
					log.debug(APP_EVENT, XDEBUG, new Object[] {  event.getApplication().getName(), event });
				}
				if (provider == null) { return; }
				Application app = event.getApplication();
				int id = app.getCfg().getId();
				if (!dummyServiceId(id)) {
					// A service is available only if the application is enabled, valid and allows
					// more than zero sessions. For example, an enabled, valid application with max
					// sessions 0 is marked unavailable.
					boolean appStat = (app.isEnabled() && app.isValid() && app.getCfg().getMaxSessions() > 0);
					// The service may already exist with another availability, so the flag is
					// compared and reset while holding the service's lock.
					Service s = provider.createService(id, appStat);
					synchronized(s) {
						if (s.isAvailable() != appStat) {
							s.setAvailable(appStat);
						}
					}
				}
				// Expanded call variables are registered for every workflow of the application,
				// even when its ID is in the dummy range.
				Iterator j = app.getWorkflows();
				while (j.hasNext()) {
					WFWorkflow wf = (WFWorkflow)j.next();
					registerExpCallVariables(wf);
				}
			}

			public void appReloaded(ApplicationEvent event) {
				if (log.isEnabled(XDEBUG)) {
					log.debug(APP_EVENT, XDEBUG, new Object[] {  event.getApplication().getName(), event });
				}
				if (provider == null) { return; }
				int origId = event.getOriginalCfg().getId();
				Application app = event.getApplication();
				int id = app.getCfg().getId();
				// When a reload changes the ID, the old service is removed first. An application
				// reloaded from ID 5 to ID 7 loses service 5 and gets service 7.
				if (!dummyServiceId(origId) && origId != id) {
					Service s = provider.getService(origId);
					if (s != null) {
						try {
							provider.removeService(s);
						}
						catch(IllegalArgumentException e) {
						}
					}
				}
				if (!dummyServiceId(id)) {
					Service s = provider.createService(id);
					synchronized (s) {
						boolean appStat = (app.isEnabled() && app.isValid() && app.getCfg().getMaxSessions() > 0);
						if (s.isAvailable() != appStat) {
							s.setAvailable(appStat);
						}
					}
				}
				Iterator j = app.getWorkflows();
				while (j.hasNext()) {
					WFWorkflow wf = (WFWorkflow)j.next();
					registerExpCallVariables(wf);
				}
			}

			public void appUnloaded(ApplicationEvent event) {
				if (log.isEnabled(XDEBUG)) {
					log.debug(APP_EVENT, XDEBUG, new Object[] {  event.getApplication().getName(), event });
				}
				// Events that arrive before the provider exists are ignored, so no service state
				// is lost because there is none yet.
				if (provider == null) { return; }
				int id = event.getApplication().getCfg().getId();
				if (!dummyServiceId(id)) {
					Service s = provider.getService(id);
					if (s != null) {
						try {
							provider.removeService(s);
						}
						catch(IllegalArgumentException e) {
						}
					}
				}
			}
		});
		// A single-script refresh reloads matching VRU scripts by name. A refresh-all re-reads the
		// tables and re-syncs the whole map.
		Script.addAllScriptListener(new ScriptAdapter() {
			public void refreshScript(ScriptEvent event) {
				if (log.isEnabled(XDEBUG)) {
					log.debug("Script refreshed..." + event);
				}
				try {
					updateScript(event.getScriptName());
				}
				catch(WFSubsystemException e) {
				}
			}
			public void refreshAllScript(ScriptEvent event) {
				if (log.isEnabled(XDEBUG)) {
					log.debug("All scripts refreshed..." + event);
				}
				try {
					updateScripts();
				}
				catch(WFSubsystemException e) {
				}
			}
		});
		Convergence convergence = Cluster.getCluster().getConvergence("Cisco Unified CCX Engine");
		convergence.addConvergenceListener(new ConvergenceAdapter() {
			public void convergenceStarted(ConvergenceEvent event) {
				if (log.isEnabled(XDEBUG)) {
					log.debug("Convergence started..." + event);
				}
			}

			public void convergenceCompleted(ConvergenceEvent event) {
				if (log.isEnabled(XDEBUG)) {
					log.debug("Convergence completed..." + event);
				}
				if (provider == null) return;
				// After convergence, the primary flag is re-read from the local master status.
				// Every trunk group, the dummy service and each non-dummy service then re-send
				// their status.
				provider.setPrimary(Cluster.getCluster().getLocalService().isMaster());
				Iterator i = provider.getAllTrunkGroups();
				while (i.hasNext()) {
					TrunkGroup tg = (TrunkGroup)i.next();
					tg.notifyStatus();
				}
				if (dummyService != null) dummyService.notifyStatus();
				Iterator i1 = provider.getAllServices();
				while (i1.hasNext()) {
					Service s = (Service)i1.next();
					if (dummyServiceId(s.getId())) continue;
					s.notifyStatus();
				}
			}

			public void convergenceRemoved(ConvergenceEvent event) {
				if (log.isEnabled(XDEBUG)) {
					log.debug("Convergence removed..." + event);
				}
			}
		});
	}

	//========================================================================

	private synchronized void initProvider() throws WFSubsystemException {
		// The provider is built only once, and later calls return at once. The provider string
		// uses icmCfg, so initICMConfig must have run first.
		if (provider == null) {
			try {
				Ged125Peer peer = Ged125PeerFactory.getGed125Peer(null);
				if (peer == null) {
					log.log(UNABLE_GET_ICM_PEER);
					throw new WFSubsystemException("unable to get an ICM peer object");
				}
				else {
					// The port is given as 0 here; refreshProvider opens the configured VRU port
					// afterwards.
					provider = peer.getProvider("MIVR;port=0;scif=" + icmCfg.isSCEnabled() +
						";edfif=" + icmCfg.getEventDatafeed() +
						";tsif=" + icmCfg.getTimeSync());
					if (log.isEnabled(DEBUG)) {
						log.debug("Got an ICM provider: Name=" + provider.getName());
					}
					synchronized(provider) {
						provider.setPrimary(Cluster.getCluster().getLocalService().isMaster());
						// Tracks the state of every subsystem that reports to the container and
						// derives the provider's operational status from them.
						container.addSubsystemListener( new WFSubsystemAdapter() {
							public synchronized void ssStateSnapshot(WFSubsystemStateEvent event) {
								ssStateChanged(event);
							}

							public synchronized void ssStateChanged(WFSubsystemStateEvent event) {
								try {
									if (log.isEnabled(XDEBUG)) {
										log.debug(SS_EVENT, XDEBUG, new Object[] { event.getSubsystem().getInfo(), event });
									}
									// The first event from a subsystem appends it and its state at
									// the same index, which keeps the two lists aligned.
									int i = subsystems.indexOf(event.getSubsystem());
									if (i == -1) {
										i = subsystems.size();
										subsystems.add(event.getSubsystem());
										states.add(Integer.valueOf(event.getState()));
									}
									else {
										states.set(i, Integer.valueOf(event.getState()));
									}
									// JTAPI's state is also kept on its own, because it gates
									// whether any call processing is reported.
									if (event.getSubsystem() == SubsystemJTAPI.instance()) {
										jtapiState = event.getState();
									 
									}
									synchronized (provider) {
										// Call processing is reported only while JTAPI is in state
										// 2 or 6. The status starts at IN_SERVICE or
										// DEGRADED_CALL_PROCESSING_MIN and rises by one for each
										// subsystem not in state 2, stopping at either cap. With
										// JTAPI in state 2 and states [2, 6, 3], the result is
										// IN_SERVICE plus 2 unless a cap is reached first.
										if (jtapiState == 2 || jtapiState == 6) {
											int status = (jtapiState == 2 ? Provider.IN_SERVICE : Provider.DEGRADED_CALL_PROCESSING_MIN);
												for (Iterator j = states.iterator(); j.hasNext(); ) {
													if (((Integer)j.next()).intValue() == 2) continue;
													// count each subsystem that is not in service
													if (++status == Provider.TRANSPARENT_FAILURE_MAX) break;
													if (status == Provider.DEGRADED_CALL_PROCESSING_MAX) break;
												}
											provider.setOperationalStatus(status);
										}
										else {
											// Any other JTAPI state reports
											// NO_CALL_PROCESSING_MAX.
											provider.setOperationalStatus(Provider.NO_CALL_PROCESSING_MAX);
										}
									}
								}
								
	                            catch (OutOfMemoryError me) {
	                                // Out-of-memory, stack overflow and ThreadDeath are rethrown
	                                // without attempting to log. Other errors and runtime
	                                // exceptions are logged best-effort and then rethrown.
	                                throw me;
	                            }
	                            catch (StackOverflowError se) {
	                                throw se;
	                            }
	                            catch (ThreadDeath td) {
	                                throw td;
	                            }
	                            catch (Error ee) {
	                                try {
	                                    log.log(SS_STATE_ERROR, new Object[] {
	                                        event.getSubsystem().getInfo(), WFSubsystem.STATE.toString(event.getSubsystem().getState()), ee
	                                    });
	                                }
	                                catch (Throwable t) {
	                                    // ignore
	                                }
	                                throw ee;
	                            }
	                            catch (RuntimeException re) {
	                                try {
	                                    log.log(SS_STATE_ERROR, new Object[] {
	                                        event.getSubsystem().getInfo(), WFSubsystem.STATE.toString(event.getSubsystem().getState()), re
	                                    });
	                                }
	                                catch (Throwable t) {
	                                    // ignore
	                                }
	                                throw re;
	                            }


							}
						});
						// Any provider change triggers resetState, so the subsystem state follows
						// provider activity.
						provider.addObserver(new ProviderObserver() {
							public void providerChangedEvent(ProvEv event) {
								if (log.isEnabled(XDEBUG)) {
									log.log(ICM_PROVIDER_EVENT, new Object[] { event.getProvider().getName(), event });
								}
								resetState();
							}
						});
					}
				}
			}
			catch(Exception e) {
				// Any failure while building the provider is logged and rethrown wrapped, which
				// makes init set state 5.
				log.log(UNABLE_INIT_ICM_PROVIDER, new Object[] { e });
				log.log("ModuleRunTimeFailure", new Object[] {
					getInfo(), INIT_FAILURE, "ICM_PROVIDER"
				});
				throw new WFSubsystemException("unable to initialize ICM Provider", e);
			}
		}
	}

	//========================================================================

	private synchronized void refreshProvider() throws WFSubsystemException {
		// Builds the provider on demand, so configuration events can refresh even before init has
		// built it.
		if (provider == null) {
			initProvider();
		}
		synchronized (provider) {
			try {
				// The provider is opened on the configured port, then enabled with the
				// service-control, event-datafeed and time-sync flags from the table.
				provider.open(icmCfg.getVRUPort());
				provider.enable(icmCfg.isSCEnabled(), icmCfg.getEventDatafeed(), icmCfg.getTimeSync());
				// Each table flag registers or deregisters one expanded call variable. Repeated
				// refreshes therefore make the provider's registered set match the table exactly.
				if (icmCfg.getTaskIDFlag()) {
					provider.registerExpCallVariable(TASK_ID);
				}
				else {
					provider.deregisterExpCallVariable(TASK_ID);
				}
				if (icmCfg.getMediaIDFlag()) {
					provider.registerExpCallVariable(MEDIA_ID);
				}
				else {
					provider.deregisterExpCallVariable(MEDIA_ID);
				}
				if (icmCfg.getLastRedirectFlag()) {
					provider.registerExpCallVariable(LAST_REDIRECTED_ADDR);
				}
				else {
					provider.deregisterExpCallVariable(LAST_REDIRECTED_ADDR);
				}
				if (icmCfg.getArrivalTypeFlag()) {
					provider.registerExpCallVariable(CONNECTION_TYPE);
				}
				else {
					provider.deregisterExpCallVariable(CONNECTION_TYPE);
				}
				if (icmCfg.getSessHandledFlag()) {
					provider.registerExpCallVariable(SESSION_HANDLED);
				}
				else {
					provider.deregisterExpCallVariable(SESSION_HANDLED);
				}
				if (icmCfg.getScriptNameFlag()) {
					provider.registerExpCallVariable(CONNECT_SCRIPT_NAME);
				}
				else {
					provider.deregisterExpCallVariable(CONNECT_SCRIPT_NAME);
				}
				if (icmCfg.getConfigParamFlag()) {
					provider.registerExpCallVariable(CONNECT_SCRIPT_CONFIG);
				}
				else {
					provider.deregisterExpCallVariable(CONNECT_SCRIPT_CONFIG);
				}
				if (icmCfg.getAgentWhisperFlag()) {
					provider.registerExpCallVariable(AGENT_WHISPER_PROMPT);
				}
				else {
					provider.deregisterExpCallVariable(AGENT_WHISPER_PROMPT);
				}
				// Removes trunk groups whose call-control group no longer exists, using the
				// iterator's remove.
				Iterator i = provider.getAllTrunkGroups();
				while (i.hasNext()) {
					TrunkGroup tg = (TrunkGroup)i.next();
					Group grp = Group.getGroup(CallControlChannel.class, tg.getId());
					if (grp == null) {
						i.remove();
					}
				}
				// Then re-syncs the trunks of every existing call-control group.
				Iterator i1 = Group.getGroups(CallControlChannel.class);
				while (i1.hasNext()) {
					Group grp = (Group)i1.next();
					updateTrunkGroup(grp);
				}
				// Script failures are ignored here: they were already logged and left partialInit
				// true, which resetState reflects next.
				try {
					initScriptConfig();
				}
				catch(WFSubsystemException e) {
				}
				resetState();

				// The dummy service is recreated on every refresh.
				dummyService = provider.createService(DUMMY_SERVICE_ID);
				// Removes services whose application no longer exists. Dummy-range IDs are
				// skipped, so the dummy service survives.
				Iterator i2 = provider.getAllServices();
				while (i2.hasNext()) {
					Service s = (Service)i2.next();
					if (dummyServiceId(s.getId())) continue;
					if (Application.getApplication(s.getId()) == null) {
						i2.remove();
					}
				}
				// Then creates or updates a service for every loaded application, applying the
				// same availability rule as the appLoaded handler.
				Iterator i3 = Application.getApplications();
				while (i3.hasNext()) {
					Application app = (Application)i3.next();
					int id = app.getCfg().getId();
					if (!dummyServiceId(id)) {
						Service s = provider.createService(id);
						synchronized (s) {
							boolean appStat = (app.isEnabled() && app.isValid()
                                    && app.getCfg().getMaxSessions() > 0);
							if (s.isAvailable() != appStat) {
								s.setAvailable(appStat);
							}
						}
					}
					Iterator j = app.getWorkflows();
					while (j.hasNext()) {
						WFWorkflow wf = (WFWorkflow)j.next();
						registerExpCallVariables(wf);
					}
				}
			}
			catch(Exception e) {
				// Any failure during the refresh is logged as an update failure and rethrown
				// wrapped.
				log.log(UNABLE_UPDATE_ICM_PROVIDER, new Object[] { e });
				log.log("ModuleRunTimeFailure", new Object[] {
					getInfo(), UPDATE_FAILURE, "ICM_PROVIDER"
				});
				throw new WFSubsystemException("unable to refresh the ICM provider", e);
			}
		}
	}

	//========================================================================

	private void updateTrunkGroup(Channel channel) {
		// The channel ID is the trunk number inside the trunk group keyed by the channel's group
		// ID. A channel without a group is ignored.
		int trkNum = channel.getId();
		Group g = channel.getGroup();
		if (g == null) {
			return;
		}
		if (provider == null) return;
		TrunkGroup tg = provider.createTrunkGroup(g.getId());
		synchronized(tg) {
			// Out of service: the trunk is created if missing and marked out of service. Disposed:
			// the trunk is removed if present.
			if (channel.getState() instanceof Channel.OutOfService) {
				Trunk t = tg.createTrunk(trkNum);
				t.setStatus(Ged125MessageConstants.TRUNK_OUT_OF_SERVICE);
			}
			else if (channel.getState() instanceof Channel.Disposed) {
				Trunk t = tg.getTrunk(trkNum);
				if (t != null) {
					try {
						tg.removeTrunk(t);
					}
					catch(IllegalArgumentException e) {
					}
				}
			}
			else {
				// For any other state, only an out-of-service trunk is reset to idle. In-use
				// statuses are left as they are.
				Trunk t = tg.createTrunk(trkNum);
				synchronized(t) {
					if (t.getStatus() == Ged125MessageConstants.TRUNK_OUT_OF_SERVICE) {
						t.setStatus(Ged125MessageConstants.TRUNK_IDLE);
					}
				}
			}
		}
	}

	//========================================================================

	private void updateTrunkGroup(Group grp) {
		// Two passes: trunks with no matching channel are dropped first, then each channel's trunk
		// status is set from its state.
		if (provider == null) return;
		TrunkGroup tg = provider.createTrunkGroup(grp.getId());
		synchronized(tg) {
			Iterator j = tg.getAllTrunks();
			while (j.hasNext()) {
				Trunk t = (Trunk)j.next();
				int trkNum = t.getNumber();
				Channel ch = grp.getChannel(trkNum);
				if (ch == null) {
					j.remove();
				}
			}
			Iterator j1 = grp.getChannels();
			while (j1.hasNext()) {
				Channel ch = (Channel)j1.next();
				Trunk t = tg.createTrunk(ch.getId());
				synchronized(t) {
					if (ch.getState() instanceof Channel.OutOfService) {
						t.setStatus(Ged125MessageConstants.TRUNK_OUT_OF_SERVICE);
					}
					else if (ch.getState() instanceof Channel.Disposed) {
						try {
							tg.removeTrunk(t);
						}
						catch(IllegalArgumentException e) {
						}
					}
					else if (ch.getState() instanceof Channel.Idle) {
						t.setStatus(Ged125MessageConstants.TRUNK_IDLE);
					}
					else {
						Contact contact = ch.getContact();
						// A null contact counts as inbound; only a contact that reports it is not
						// inbound is marked outbound.
						if (contact != null && !contact.isInbound()) { // outbound
							t.setStatus(Ged125MessageConstants.TRUNK_IN_USE_OUTBOUND);
						}
						else {
							t.setStatus(Ged125MessageConstants.TRUNK_IN_USE_INBOUND);
						}
					}
				}
			}
		}
	}

	//========================================================================

	/**
	 * Register expanded variables of the workflow.
	 */
	protected void registerExpCallVariables( WFWorkflow workflow ) {
		// Does nothing for a null workflow, a missing provider or a missing private context
		// definition.
		if ( null == workflow ) {
			return;
		}

		if ( null == provider ) {
			return;
		}

		// Get a Hashtable object of all the expanded call variables
		// defined for the workflow
		WFContextDefinition cdp = workflow.getContextDefinitionPrivate();
		if ( null == cdp ) {
			return;
		}

		Object o = cdp.getValue(
			CTX_EXP_CALL_VARIABLES );

		// Only the hashtable's keys are used; its values are ignored. Non-string keys and names
		// the provider rejects are logged and skipped.
		if ( o instanceof Hashtable) {
			for( Enumeration e = ((Hashtable)o).keys(); e.hasMoreElements(); ) {
				Object k = e.nextElement();
				if ( k instanceof String ) {
					try {
						provider.registerExpCallVariable( (String) k );
					} catch (IllegalArgumentException ee) {
						log.log( INVALID_ECC_NAME, new Object[]
							{ k, workflow.getName(), ee } );
					}
				} else {
					log.log( INVALID_ECC_NAME, new Object[]
						{ k, workflow.getName(), new IllegalArgumentException("ecc name is not a string") } );
				}
			}
		}
	}

	//========================================================================

	final synchronized void resetState() {
		// An active provider gives 2 (in service), or 6 (partial) while partialInit is set. An
		// inactive provider that was active before gives 6. A missing or never-active provider
		// gives 3 (out of service).
		setState((provider != null && provider.isActive()
			? ((partialInit ? 6 : 2))
			: (provider != null && provider.wasActive()
			? 6
			: 3)));
	}

	//========================================================================
	//========================================================================
	// WFGenericSubsystem API
	//========================================================================

	public String getInfo() { return "ICM Subsystem"; }

	//========================================================================

	public void init() throws WFSubsystemException {
		// The order matters: the properties file is read before the ICM table, the table before
		// the provider, and the provider before the refresh. A refresh failure is tolerated and
		// shows up through resetState.
		super.init();
		try {
			initContact();
			initConfig();
			initICMConfigListeners();
			initICMConfig();
			initListeners();
			initProvider();
			try {
				refreshProvider();
			}
			catch(WFSubsystemException e) {
				// ignore
			}
			resetState();
			log.log("ModuleStart", new Object[] { getInfo() });
		}
		catch(WFSubsystemException e) {
			// Any setup failure other than the refresh marks the subsystem shut down (5) before
			// rethrowing.
			setState(5);
			throw e;
		}
	}

	//========================================================================

	public final synchronized void destroy() {
		if (log.isEnabled(DEBUG)) {
			log.debug("stopping ...");
		}
		// The shutting-down state is set before the provider is closed.
		setState(4);
		if (provider != null) {
			provider.close();
		}
		if (log.isEnabled(DEBUG)) {
			log.debug("... stopped");
		}
		super.destroy();
	}


	/**
	 * Logs only on a real state change. State 5 also logs ModuleStop.
	 */
	protected void setState(int state) {
		int old = getState();
		super.setState(state);
		if (old != state && log != null) {
			switch (state) {
				case 2:
					log.log("SS_IN_SERVICE");
					break;
				case 6:
					log.log("SS_PARTIAL_SERVICE");
					break;
				case 1:
					log.log("SS_INITIALIZING");
					break;
				case 3:
					log.log("SS_OUT_OF_SERVICE");
					break;
				case 4:
					log.log("SS_SHUTTING_DOWN");
					break;
				case 5:
					log.log("SS_SHUTDOWN");
					log.log("ModuleStop", new Object[] { getInfo() });
					break;
			}
		}
	}

	//========================================================================
	// API
	//========================================================================

	public Call getCall(int id) {
		// Returns null when no provider exists yet.
		return (provider==null ? null : provider.getCall(id));
	}

	/**
	 * Returns a shared empty iterator when no provider exists yet.
	 */
	public Iterator getAllCalls() {
		return (provider==null ? EmptyIterator.iterator : provider.getAllCalls());
	}

	public String getSeparator() { return separator; }

	//========================================================================
	// Config Properties Observer
	//========================================================================

	private class ConfigObserver implements PropertiesObserver {
		private ObservableProperties props = null;

		/**
		 * Registers with the properties right away. A rejected registration surfaces as
		 * IOException, carrying the original exception's message.
		 */
		public ConfigObserver(ObservableProperties props) throws IOException, MonitoringNotSupportedException {
			this.props = props;
			init();
		}

		public synchronized void stop() {
			props.removeObserver(this);
		}

		public void init() throws IOException, MonitoringNotSupportedException {
			try {
				props.addObserver(this);
			}
			catch (IllegalArgumentException e) {
				throw new IOException(e.getMessage());
			}
		}

		/**
		 * Re-runs initConfig, which keeps the existing wrapper but re-reads the consult-transfer
		 * and timeout values.
		 */
		public synchronized void update(ObservableProperties config) {
			try {
				initConfig();
			}
			catch(WFSubsystemException e) {
				// ignore since error will already be logged
			}
		}

		/**
		 * After a monitoring failure the observer reference is dropped. No new observer is
		 * created, so later file edits go unseen.
		 */
		public synchronized void failure(ObservableProperties config) {
			log.log(ICM_CFG_MONITOR_FAIL);
			observer = null;
		}
	}

	private class ParametersImpl implements CallDataParameters {
		/**
		 * Starts as "|" and is replaced whenever initSystemParams reads the system params table.
		 */
		private String separator = "|";

		public String getSeparator() {
			return separator;
		}

		public void setSeparator(String separator) {
			this.separator = separator;
		}

	}
}
