/*
 * Service control failure carrying only a message, with no cause.
 */
package com.cisco.ged125;

/**
  * Exception thrown when a request is refused.
  */
public class RequestRefusedException extends ServiceControlException
{
	public RequestRefusedException(String s) {
		super(s);
	}
}
