package com.cisco.ged125;

/**
  * A Service Control request of the peer, handed to the ServiceControlCallback
  * of its call.
  */
public interface ServiceControlRequest
{
	/** Returns the id (invoke id) of this request. */
	public long getId();

	/** Returns the call this request is about. */
	public ServiceControlCall getCall();

	/** Refuses this request with the given reason. */
	public void reject(ServiceControlException exception);
}
