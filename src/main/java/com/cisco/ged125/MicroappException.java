/*
 * Keeps a fixed error code next to the message and cause so the failure can be reported to the
 * peer; each subclass pins one code.
 */
package com.cisco.ged125;

/**
  * Exception reporting the failure of a microapp request. The error code
  * (one of the MICROAPP_E_* codes) and the message are returned to the peer.
  * It is not a ServiceControlException: both are caught apart.
  */
public class MicroappException extends Ged125Exception
{
	/**
	 * Final and set once in the constructor, so it never changes for the life of the exception.
	 */
	private final int errorCode;

	public MicroappException(String s, Throwable throwable, int errorCode) {
		super(s, throwable);
		this.errorCode = errorCode;
	}

	/** Retrieves the microapp error code. */
	public int getErrorCode() {
		return errorCode;
	}
}
