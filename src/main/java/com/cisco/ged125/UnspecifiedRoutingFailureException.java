/*
 * A RouteException subtype carrying only a message, with no cause.
 */
package com.cisco.ged125;

/**
  * Routing failure for an unspecified reason.
  */
public class UnspecifiedRoutingFailureException extends RouteException
{
	public UnspecifiedRoutingFailureException(String s) {
		super(s);
	}
}
