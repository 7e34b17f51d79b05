package com.cisco.ged125;

/**
 * Provider.createCall returns this type only from the overloads that take isPreRouted. isPreRouted
 * reports that flag, and abort passes a failed Service Control request to the application.
 */
public interface ServiceControlCall extends ExtendedCall 
{

 /*
  * Tells if this ServiceControlCall is pre-routed.
  */
  public boolean isPreRouted();

 /**
  * Associates this Call with the specified ServiceControlCallback object.
  */
  public void setCallback(ServiceControlCallback cbObject);

	/**
	  * Use this method to indicate that this call has been 
	  * disconnected.
	  *
	  * @param closeReason the reason of clearing this call.
	  */
  	public void cleared(int closeReason);

	/**
	  * Use this method to indicate that this call has been answered.
	  */
	public void answered ();


	// ------------------------------------------------------
	// Error Events to be thrown to the Service Control Application.
	// ------------------------------------------------------
	// This method notifies the application that a Service Control
	// request handling this call has failed with the given exception.
	//
	public void abort(ServiceControlException exception);
}
