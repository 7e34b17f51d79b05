/*
 * Checked routing failure, separate from the service control failures, carrying only a message.
 */
package com.cisco.ged125;

/**
  * Exception thrown when a route cannot be obtained for a call.
  */
public class RouteException extends Ged125Exception
{
	public RouteException(String s) {
		super(s);
	}
}
