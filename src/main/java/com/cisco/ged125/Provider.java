package com.cisco.ged125;

import com.cisco.call.CallDataContext;

import java.util.Date;
import java.util.Iterator;

/**
 * createCall is chosen at compile time by argument count and by Trunk versus TrunkGroup. Three
 * arguments yield a CallRoutingCall, and adding isPreRouted yields a ServiceControlCall. A literal
 * null as the second argument matches both the Trunk and TrunkGroup overloads, so it does not
 * compile without a cast. In the same way, the two createService overloads read their int
 * differently: with the boolean it is a trunk id, alone it is a service id.
 */
public interface Provider
{

  /**
   * Constants which describe the operational status of the Provider.
   */
  public static final int IN_SERVICE = 0;
  /**
   * IN_SERVICE and OUT_OF_SERVICE belong to get/setOperationalStatus. NORMAL is also 0 but belongs
   * to get/setStatus, so the two groups must not be mixed even where the numbers agree.
   */
  public static final int OUT_OF_SERVICE = 1;

  /**
   * Detailed status types describing the operational status of the Provider.
   *
   */
  public static final int  NORMAL = 0x00;

  /**
   * The status bands are contiguous and sit above NORMAL (0): transparent failure is 1..31,
   * degraded is 32..63, and no call processing is 64..127. For values 1..127, the highest set bit
   * picks the band, so 0x25 (37) is degraded and 0x41 (65) is no call processing. Values above
   * 0x7F fall in no band.
   */
  public static final int TRANSPARENT_FAILURE_MIN = 0x01;
  public static final int TRANSPARENT_FAILURE_MAX = 0x1F;

  /**
   * The lower bound 0x20 follows directly after TRANSPARENT_FAILURE_MAX (0x1F), leaving no gap
   * between the bands.
   */
  public static final int DEGRADED_CALL_PROCESSING_MIN = 0x20;
  public static final int DEGRADED_CALL_PROCESSING_MAX = 0x3F;

  /**
   * The upper bound 0x7F is the largest 7-bit value, so every defined status fits in 7 bits.
   */
  public static final int NO_CALL_PROCESSING_MIN = 0x40;
  public static final int NO_CALL_PROCESSING_MAX = 0x7F;

 /**
  * @return a unique, descriptive-text name for this Provider
  */
  public String getName();

 /**
  * @return String containing the Peer version
  */
  public String getVersion();

 /**
  * Returns the port number that was passed in the open method
  */
  public int getPort();

 /**
  * This method gets the operational status of the Provider.
  * The return value can have one of the following values:
  * <ul>
  *    <li> IN_SERVICE
  *    <li> OUT_OF_SERVICE
  * </ul>
  */
  public int getOperationalStatus();

 /**
  * Used by the GED125 peer code to set the operational status of the Provider.
  * The input value can have one of the following values:
  * <ul>
  *    <li> IN_SERVICE
  *    <li> OUT_OF_SERVICE
  * </ul>
  */
  public void setOperationalStatus(int status);

 /**
  * This method gets the operational status of a particular variable. The status
  * is one of the following:
  * <ul>
  *    <li>NORMAL					0x00
  *    <li>TRANSPARENT_FAILURE_MIN		        0x01
  *    <li>TRANSPARENT_FAILURE_MAX		        0x1F
  *    <li>DEGRADED_CALL_PROCESSING_MIN		0x20
  *    <li>DEGRADED_CALL_PROCESSING_MAX		0x3F
  *    <li>NO_CALL_PROCESSING_MIN		        0x40
  *    <li>NO_CALL_PROCESSING_MAX		        0x7F
  * </ul>
  */
  public int getStatus(int statusType);

 /**
  * This method sets the operational status of a particular variable. The status
  * is one of the following:
  * <ul>
  *    <li>NORMAL					0x00
  *    <li>TRANSPARENT_FAILURE_MIN		        0x01
  *    <li>TRANSPARENT_FAILURE_MAX		        0x1F
  *    <li>DEGRADED_CALL_PROCESSING_MIN		0x20
  *    <li>DEGRADED_CALL_PROCESSING_MAX		0x3F
  *    <li>NO_CALL_PROCESSING_MIN		        0x40
  *    <li>NO_CALL_PROCESSING_MAX		        0x7F
  * </ul>
  */
  public void setStatus(int statusType, int status);

 /**
  * Checks if this Provider is the primary controller for all Services/Trunk Groups associated with it.
  */
  public boolean isActive();

 /**
  * Checks if the Provider was previously active. It returns
  * true if the previous state of the Provider is active, false
  * otherwise.
  */
  public boolean wasActive();

 /**
  * Get Provider state.
  */
  public int getState();

 /**
  * Add the specified ProviderObserver to receive Provider state
  * status change notification when changes in Provider state
  * status occur.
  *
  */
  public void addObserver (ProviderObserver observer);

 /**
  * return a list of this Provider's ProviderObservers associated with this GED125 Provider.
  *
  */
  public ProviderObserver[] getObservers ();

 /**
  * Remove the specified ProviderObserver.
  *
  */
  public void removeObserver (ProviderObserver observer);

 /**
  * This method closes the connection to the Network Peripheral.
  */
  public void close ();

 /**
  * Opens the provider for use and associates a port number with the Peer.
  *
  * @exception ProviderUnavailableException if the provider cannot be opened
  */
  public void open(int Port) throws ProviderUnavailableException;

 /**
  * Enable/disable GED125 environment in one single operation.
  *
  */
  public void enable (boolean serviceControl,
			boolean eventDataFeed,
			boolean timeSynchronization
			);

 /**
  * Enables or disables Service Control feature for this provider (Peer).
  *
  */
  public void enableServiceControl(boolean enable);

 /**
  * Enables or disables Event Data Feed for this provider (Peer).
  *
  */
  public void enableEventDataFeed(boolean enable);

 /**
  * Enables or disables Time Synchronization for this provider (Peer).
  *
  */
  public void enableTimeSynchronization(boolean enable);

 /**
  * return a Service Control status for this Peer.
  *
  */
  public boolean isServiceControlEnabled();

 /**
  * return an Event Data Feed status for this Peer.
  *
  */
  public boolean isEventDataFeedEnabled();

 /**
  * Return Time Synchronization status for this Peer.
  *
  */
  public boolean isTimeSynchEnabled();

 /**
  * return the start of the current day for this provider.
  *
  */
  public Date getStartOfDay ();

 /**
  * Create this GED Provider's TrunkGroup with specified id.
  *
  * @param trunkGroupId the TrunkGroup ID
  * 
  * @return an implementation of the <code>TrunkGroup</code> interface.
  */
  public TrunkGroup createTrunkGroup (int trunkGroupId);

 /**
  * @return a TrunkGroup configured with the specified id
  */
  public TrunkGroup getTrunkGroup (int trunkGroupId);

 /**
  * Returns a collection of all trunkGroups known to the Provider.
  * @return Iterator 
  * 
  */
  public Iterator getAllTrunkGroups();

 /**
  * Remove the specified TrunkGroup.
  *
  */
  public void removeTrunkGroup (TrunkGroup trunkGroup);

 /**
  * Create a <code>Service</code> that maps to only one trunk
  * over the Provider specified
  * by the supplied id.
  *
  * @param trunkId the Trunk Id
  * @return a <code>Service</code> object mapped to a trunk of <code>id<code>
  */
  public Service createService (int trunkId, boolean isTrunkInId);

 /**
  * Create a <code>Service</code> that maps to a trunk group being specified
  * by the supplied id.
  *
  * @param serviceId Service ID
  * @return a <code>Service</code> object mapped to a trunk group of <code>id<code>
  */
  public Service createService (int serviceId);

 /**
  * @return the Service with the specified serviceId
  * 
  */
  public Service getService(int serviceId);

 /**
  * Returns a collection of all <code>Service</code>s known to this Provider.
  * @return Iterator
  *
  */
  public Iterator getAllServices();

 /**
  * Remove the specified Service.
  */
  public void removeService (Service service);

 /**
  * Register an expanded call variable to the provider using the
  * specified variable name.
  *
  * @param variable the name of the expanded call variable.
  */
  public void registerExpCallVariable (String variable);

 /**
  * Deregister the specified expanded call variable name.
  *
  * @param variable the name of the expanded call variable. 
  */
  public void deregisterExpCallVariable (String variable);

 /**
  * Return an Iterator containing the expanded call 
  * variables supported by this provider.
  *
  * @return an iterator of supported expanded call variables
  * to be registered.
  */
  public Iterator getAllExpCallVariables();

 /**
  * Create a CallRoutingCall with supplied parameters.
  *
  * @param direction the direction of this new call.
  * @param trunk the Trunk that this call has been associated with
  * @param service the service that this call is assigned to
  */
  public CallRoutingCall createCall (int direction, Trunk trunk, Service service);

 /**
  * Create a ServiceControlCall with supplied parameters.
  *
  * @param direction the direction of this new call.
  * @param trunk the Trunk that this call has been associated with
  * @param service the service that this call is assigned to
  * @param isPreRouted tells if this call is pre-routed.
  */
  public ServiceControlCall createCall (int direction, Trunk trunk, Service service, boolean isPreRouted);

 /**
  * Create a CallRoutingCall with supplied parameters.
  *
  * @param direction the direction of this new call.
  * @param trunkGroup the TrunkGroup that this call has been associated with
  * @param service the service that this call is assigned to
  */
  public CallRoutingCall createCall (int direction, TrunkGroup trunkGroup, Service service);

 /**
  * Create a ServiceControlCall with supplied parameters.
  *
  * @param direction the direction of this new call.
  * @param trunkGroup the TrunkGroup that this call has been associated with
  * @param service the service that this call is assigned to
  * @param isPreRouted tells if this call is pre-routed.
  */
  public ServiceControlCall createCall (int direction, TrunkGroup trunkGroup, Service service, boolean isPreRouted);

 /**
  * Retrieve a call corresponding to the specified call id
  *
  * @param callId ID of the call to be retreived
  */
  public Call getCall(int callId);

 /**
  * Retrieve all the calls registered with the Provider.
  */
  public Iterator getAllCalls();

 /**
  * Mark the Provider as primary. If primary 
  * is true, set the Provider as primary. Otherwise, set it 
  * as backup.
  */
  public void setPrimary(boolean primary);

 	/**
 	* To establish the connection between the GED125 Call and the CallDataContext of
 	* the client. After this call the client's CallData is available to
 	* the GED125 Call.
 	*/
	 public CallDataConnector setConnector(CallDataContext context, Call call);
	 
	 /**
 	* To get the connector associated with the call.
 	*/
	 public CallDataConnector getConnector(Call call);
 }	/* public interface Provider */
