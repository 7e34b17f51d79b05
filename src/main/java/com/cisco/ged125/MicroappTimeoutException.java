/*
 * Fixes the error code to MICROAPP_E_MAX_NO_ENTRY and keeps neither message nor cause, so
 * getMessage returns null.
 */
package com.cisco.ged125;

import com.cisco.ged125.io.Ged125MessageConstants;

/**
  * Microapp failure: the maximum number of entry timeouts was reached.
  */
public class MicroappTimeoutException extends MicroappException
{
	public MicroappTimeoutException() {
		super(null, null, Ged125MessageConstants.MICROAPP_E_MAX_NO_ENTRY);
	}
}
