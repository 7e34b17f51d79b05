/*
 * Takes both a message and the underlying cause, which this service control failure wraps.
 */
package com.cisco.ged125;

/**
  * Service Control failure for an unspecified reason.
  */
public class UnspecifiedServiceFailureException extends ServiceControlException
{
	public UnspecifiedServiceFailureException(String s, Throwable throwable) {
		super(s, throwable);
	}
}
