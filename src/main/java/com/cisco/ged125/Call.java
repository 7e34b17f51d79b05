package com.cisco.ged125;

import java.util.List;
import java.util.Map;

/**
  *  This <code>Call</code> interface encapsulates a &quot;call&quot;
  *  the way the Cisco Media Gateway handles it.
  */

public interface Call
{
 /**
  * The lowest valid call clearing cause
  */
  public static final int CAUSE_FIRST = 1;

 /**
  * The call has cleared normally
  */
  public static final int CAUSE_NORMAL = 1;

 /**
  * The call cannot be transferred to an agent because the caller
  * abandoned the call
  */
  public static final int CAUSE_CALL_ABANDONED = 2;

 /**
  * The call has been transferred, either manually or automatically
  */
  public static final int CAUSE_CALL_TRANSFERRED = 3;

 /**
  * The call was cleared because CallRouting wanted to request CallData
  * and/or map a new set of Trunks to a new Service.
  */
  public static final int CAUSE_NEW_TRANSACTION = 4;

 /**
  * The call encountered a busy condition
  */
  public static final int CAUSE_BUSY = 5;

 /**
  * The call was not answered
  */
  public static final int CAUSE_NO_ANSWER = 6;

 /**
  * There was a trunk or system maintenance problem
  */
  public static final int CAUSE_MAINTENANCE = 7;

 /**
  * Congestion occurred in the network
  */
  public static final int CAUSE_NET_CONGESTION = 8;

 /**
  * The requested resource is not available
  */
  public static final int CAUSE_NET_NOT_OBTAINABLE = 9;

 /**
  * Reorder tone occurred
  */
  public static final int CAUSE_REORDER_TONE = 10;

 /**
  * Resources needed for call completion were not available
  */
  public static final int CAUSE_RESOURCES_NOT_AVAILABLE = 11;

 /**
  * There are not enough agent trunks on the switch to do termination
  * at this time
  */
  public static final int CAUSE_TRUNKS_BUSY = 12;

 /**
  * CallRouting timeout
  */
  public static final int CAUSE_TIMEOUT = 13;

 /**
  * Unknown cause
  */
  public static final int CAUSE_UNSPECIFIED = 14;

 /**
  * The highest valid call clearing cause
  */
  public static final int CAUSE_LAST = 14;

 /**
  * This inner class provides a utility that converts call clearing
  * cause constants to readable strings
  */
  public static final class CAUSE
  {
	  /**
	   * Maps a clearing cause to the name of its constant. It never throws: any value outside
	   * CAUSE_FIRST..CAUSE_LAST goes to the default branch and comes back as text.
	   */
	  public static final String toString (int cause)
	  {
		// The case labels are the CAUSE_ constants of the enclosing interface. A new cause needs a
		// case here and a matching move of CAUSE_LAST, or it prints as unknown.
		switch(cause)
		{

		  // CAUSE_FIRST has no case of its own because it shares the value 1 with CAUSE_NORMAL. A
		  // second label with the same value would not compile.
		  case CAUSE_NORMAL					: return("CAUSE_NORMAL");
		  case CAUSE_CALL_ABANDONED				: return("CAUSE_CALL_ABANDONED");
		  case CAUSE_CALL_TRANSFERRED				: return("CAUSE_CALL_TRANSFERRED");
		  case CAUSE_NEW_TRANSACTION				: return("CAUSE_NEW_TRANSACTION");
		  case CAUSE_BUSY					: return("CAUSE_BUSY");
		  case CAUSE_NO_ANSWER					: return("CAUSE_NO_ANSWER");
		  case CAUSE_MAINTENANCE				: return("CAUSE_MAINTENANCE");
		  case CAUSE_NET_CONGESTION				: return("CAUSE_NET_CONGESTION");
		  case CAUSE_NET_NOT_OBTAINABLE			: return("CAUSE_NET_NOT_OBTAINABLE");
		  case CAUSE_REORDER_TONE				: return("CAUSE_REORDER_TONE");
		  case CAUSE_RESOURCES_NOT_AVAILABLE			: return("CAUSE_RESOURCES_NOT_AVAILABLE");
		  case CAUSE_TRUNKS_BUSY				: return("CAUSE_TRUNKS_BUSY");
		  case CAUSE_TIMEOUT					: return("CAUSE_TIMEOUT");
		  // CAUSE_UNSPECIFIED and CAUSE_LAST are both 14. Since 1..14 is contiguous, every value
		  // in CAUSE_FIRST..CAUSE_LAST has a name above.
		  case CAUSE_UNSPECIFIED				: return("CAUSE_UNSPECIFIED");
		  // Out-of-range codes keep their number in the text, so 0 gives "unknown cause: 0" and 15
		  // gives "unknown cause: 15".
		  default						: return("unknown cause: " + cause);
		}
	  }
  }

 /**
  * @return the unique ID of this call
  */
  public int getId();
  
 /**
  * Sets the <i>application-assigned media ID</i> of this call. This
  * media ID can be any object.
  *
  * @param mediaId the new media ID of this call
  */
  public void setMediaId(Object mediaId);

 /**
  * Retrieves the application-assigned media ID of this call.
  *
  * @return media ID of this call
  */
  public Object getMediaId();

 /**
  * Retrieves the trunk associated with this call.
  * Returns an instance of an object implementing the Trunk interface.
  *
  * @return the trunk object for this call
  */
  public Trunk getTrunk();

 /**
  * Retrieves the service associated with this call.
  * Returns an instance of an object implementing the Service interface.
  *
  * @return the service object for this call
  */
  public Service getService();

 /**
  * Sets the automatic number identification (ANI) associated with this call.
  *
  * @param ani the ANI of this call
  */
  public void setANI (String ani);

 /**
  * Retrieves the ANI associated with this call
  *
  * @return the ANI of this call
  */
  public String getANI();

 /**
  * Retrieves the UUI for this call.
  *
  * @return a byte array containing the user-to-user information
  *         of this call
  */
  public byte[] getUserToUserInfo();
  /**
   * Counterpart of getUserToUserInfo. Whether the array is kept or copied is left to the
   * implementation, so a caller should not count on later changes to uuiBuff being seen or
   * ignored.
   */
  public void setUserToUserInfo(byte[] uuiBuff);
   
 /**
  * Sets the dialed number identification service (DNIS)
  * associated with this call.
  *
  * @param dnis the DNIS of this call
  */
  public void setDNIS(String dnis);

 /**
  * Retrieves the DNIS for this call
  *
  * @return the DNIS of this call
  */
  public String getDNIS();

 /**
  * Sets arbitrary data into the specified call variable.
  *
  * @param index must be in the range of integers from 1..10,inclusive
  * @param value the string containing the new data.
  */
  public void setVariable(int index, String value);

 /**
  * Obtains call variable data from the specified call variable.
  *
  * @param index must be in the range of integers from 1..10,inclusive
  * @return a String object containing the call variable data
  */
  public String getVariable(int index);

 /**
  * Obtains a <code>List</code> of <code>String</code>s from the 
  * call variables of this call.
  *
  * @return a List object containing String objects for the 
  * contents of the call variables.
  */
  public List getAllVariables();

 /**
  * Sets arbitrary values into an expanded call variable.
  *
  * @param name the name of the expanded call variable
  * @param value the new String data
  */
  public void setExpVariable(String name, String value);

 /**
  * Sets arbitrary values into an element of an array expanded call variable.
  *
  * @param name the name of the expanded call variable
  * @param index the element index of an array expanded call variable
  * @param value the new String data
  */
  public void setExpVariable(String name, int index, String value);

 /**
  * Provides a way to set all the elements of an array expanded call
  * variable.
  *
  * @param name the name identifying the call variable and the 
  * data to be placed into. This must be a registered array expanded call variable.
  * @param values a List which contains the elements that will be
  * placed into each element of the specified expanded call variable.
  */
  public void setExpVariableList(String name, List values);
  
 /**
  * Retrieves data from an expansion call variable.
  *
  * @param name the name identifying the call variable. This must be
  * a registered expanded call variable.
  */
  public String getExpVariable(String name);

 /**
  * Retrieves element data from an array expansion call variable.
  *
  * @param name the name identifying the call variable
  * @param index the element index of an array expanded call variable
  */
  public String getExpVariable(String name, int index);

 /**
  * Retrieves a <code>List</code> of <code>String</code>s from 
  * an array expanded call variable.
  *
  * @param name the name identifying the call variable
  *
  * @return a List object containing String objects
  */
  public List getExpVariableList(String name);

 /**
  * Returns a Map object containing all the expanded call variables 
  * set along with this call. 
  *
  * @return call data of all expanded call variables carried along with this call
  */
  public Map getAllExpVariables();

 /**
  * Checks if this call was an inbound call.
  *
  * @return true if this call was inbound, false otherwise
  */
  public boolean isInbound();

 /**
  * Checks if this call was an outbound call.
  *
  * @return true if this call was outbound, false otherwise
  */
  public boolean isOutbound();

 /**
  * Has this call been cleared?
  */
  public boolean wasCleared();

 /**
  * Use this method to indicate that this call has been connected to 
  * another party
  */
  public void delivered();
	
 /**
  * Use this method to indicate that the far end party has begun 
  * to wait for delivery of this call
  */
  public void originated();

 /**
  * Teardown the call with the supplied cause code
  */
  public void cleared(int closeReason);

 /**
  * Records that this call had been transferred to another 
  * service from the current one
  */
  public void diverted(Service service);

 /**
  * Use this method to clean up all allocated resources associated
  * with this call.
  */
  public void cleanup();

}	/* public interface Call */
