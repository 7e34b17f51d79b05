package com.cisco.ged125;

import java.util.Iterator;

/**
  * The TrunkGroup interface contains objects to represent trunks, returned
  * from Provider
  *
  */
public interface TrunkGroup 
{
	/**
	  * This member function returns the trunkGroup ID that was created
	  *
	  * @return the TrunkGroup ID
	  */
	public int getId();

	/**
	  * This member function creates a Trunk with specific trunkId. 
	  *
	  * @param trunkId the desired trunk ID
	  */
	public Trunk createTrunk(int trunkId);

	/**
	  * This member function creates a Trunk with specific trunkId and the array index
	  * for storage.
	  *
	  * @param trunkId the desired trunk ID
	  * @param arrayIndex the index to the array of trunks to be stored
	  */
	public Trunk createTrunk(int trunkId, int arrayIndex);

	/**
	  * This member function returns a Trunk with specific trunkId. 
	  *
	  * @param trunkId the desired trunk ID
	  *
	  * @return Trunk object or NULL
	  */
	public Trunk getTrunk(int trunkId);

	/**
	  * This function returns a list of trunks created in a trunkGroup.
	  *
	  * @return an <code>Iterator</code> to the collection of trunks associated 
	  * with this <code>TrunkGroup</code>
	  */
	public Iterator getAllTrunks();

	/**
	  * This member function returns the number of Trunk created under this TrunkGroup
	  *
	  * @return number of Trunks created
	  */
	public int getNumTrunks();

	/**
	  * This member function removes a specified trunk from this trunk group.
	  *
	  * @param trunk the <code>Trunk</code> to be disassociated from this
	  * <code>TrunkGroup</code>
	  */
	public void removeTrunk (Trunk trunk);

	/**
	  * This member function removes all trunks from this trunk group.
	  */
	public void removeAllTrunks ();

	/** This member function returns the total number of inbound calls 
	  * that had been processed by this trunk group for the day.
	  *
	  * @return the total number of inbound calls
	  */
	public int getCallsInToday();

	/** This member function returns the total number of outbound calls 
	  * that had been processed by this trunk group for the day.
	  * 
	  * @return the total number of outbound calls
	  */
	public int getCallsOutToday();

	/**
	  * This member function returns the "in service" time today of the trunk group.
	  */
	public int getInServiceTimeToday();

	/**
	  * This member function returns the "in-use-inbound" time today of the trunk group.
	  */
	public int getInUseInboundTimeToday();

	/**
	  * This member function returns the "in-use-outbound" time today of the trunk group.
	  */
	public int getInUseOutboundTimeToday();

	/**
	  * This member function returns the "all-trunks-in-use" time today of the trunk group.
	  */
	public int getAllTrunksInUseTimeToday();

	/**
	  * This member function notifies the current status of the trunk group
	  */
	public void notifyStatus();
 }	/* public interface TrunkGroup */
