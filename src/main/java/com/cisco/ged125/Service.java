package com.cisco.ged125;

/**
  * The service interface represents a Provider's 
  * Service entity.
  */

public interface Service 
{
	/** Identifier designating the NULL Service */
	public static final int NULL_SERVICE_ID			= -1;

	/** This member function returns the id of this service.
	  */
	public int getId();

	/** This member function sets the availablity status of this
	  * Service.
	  *
	  * @param isAvailable the new status of this service
	  */
	public void setAvailable(boolean isAvailable);

	/** This member function notifies the current status of this
	  * Service.
	  */
	public void notifyStatus();

	/** This member function returns true if the service is available,
	  * false otherwise
	  *
	  * @return true if this service is available, false otherwise
	  */
	public boolean isAvailable();

	/** This member function returns the number of inbound calls 
	  * currently associated with this service.
	  *
	  * @return number of inbound calls currently associated with this service
	  */
	public int getCallsInNow();

	/** This member function returns the number of outbound calls
	  * currently associated with this service.
	  *
          * @return number of outbound calls being processed by this service
	  */
	public int getCallsOutNow();

	/** This member function returns the number of inbound calls
	  * of this service for the day.
	  *
          * @return number of inbound calls of this service for the day
	  */
	public int getCallsInToday();

	/** This member function returns the number of outbound calls
	  * of this service for the day.
	  * 
          * @return number of outbound calls of this service for the day
	  */
	public int getCallsOutToday();

	/** This member function returns the number of calls handled
	  * by this service for the day.
	  *
          * @return number of calls handled by this service for the day
	  */
	public int getCallsHandledToday();
	
	/** This member function returns the handle time of the Service 
	  * for the day.
	  */
	public int getHandleTimeToday();

	/** This member function returns the diverted-in call attempts.
	  */
	public int getDivertedInToday();

	/** This member function returns the diverted-out call attempts.
	  */
	public int getDivertedOutToday();
 }	/* public interface Service */
