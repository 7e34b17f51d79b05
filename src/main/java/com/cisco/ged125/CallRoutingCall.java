package com.cisco.ged125;

/**
  * A call whose route is asked of the peer.
  */
public interface CallRoutingCall extends ExtendedCall
{
	/** Waits for the route of this call. */
	public Route getRoute() throws RouteException, InterruptedException;

	/** Waits at most timeout milliseconds (0: no limit) for the route of this call. */
	public Route getRoute(long timeout) throws RouteException, InterruptedException;
}
