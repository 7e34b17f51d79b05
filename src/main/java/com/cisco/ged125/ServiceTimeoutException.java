/*
 * A message-only service control failure; no cause is kept.
 */
package com.cisco.ged125;

/**
  * Exception thrown when a request has timed out.
  */
public class ServiceTimeoutException extends ServiceControlException
{
	public ServiceTimeoutException(String s) {
		super(s);
	}
}
