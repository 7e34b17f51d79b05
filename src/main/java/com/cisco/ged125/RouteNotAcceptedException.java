/*
 * Service control failure for a route that was not accepted, carrying only a message.
 */
package com.cisco.ged125;

/**
  * Exception thrown when a route is not accepted.
  */
public class RouteNotAcceptedException extends ServiceControlException
{
	public RouteNotAcceptedException(String s) {
		super(s);
	}
}
