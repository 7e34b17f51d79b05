/*
 * Service control failure with only a message, catchable as ServiceControlException.
 */
package com.cisco.ged125;

/**
  * Exception thrown when a request could not be cancelled.
  */
public class NotCancelledException extends ServiceControlException
{
	public NotCancelledException(String s) {
		super(s);
	}
}
