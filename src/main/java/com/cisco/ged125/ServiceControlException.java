/*
 * Checked base for service control failures; the constructors take nothing, a message, or a
 * message and a cause.
 */
package com.cisco.ged125;

/**
  * Exception reporting the failure of a Service Control request.
  */
public class ServiceControlException extends Ged125Exception
{
	public ServiceControlException() {}

	public ServiceControlException(String s) {
		super(s);
	}

	public ServiceControlException(String s, Throwable throwable) {
		super(s, throwable);
	}
}
