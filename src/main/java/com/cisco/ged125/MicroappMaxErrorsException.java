/*
 * Fixes the error code to MICROAPP_E_MAX_INVALID with no cause; the no-argument form also leaves
 * the message null.
 */
package com.cisco.ged125;

import com.cisco.ged125.io.Ged125MessageConstants;

/**
  * Microapp failure: the maximum number of invalid entries was reached.
  */
public class MicroappMaxErrorsException extends MicroappException
{
	public MicroappMaxErrorsException() {
		super(null, null, Ged125MessageConstants.MICROAPP_E_MAX_INVALID);
	}

	public MicroappMaxErrorsException(String s) {
		super(s, null, Ged125MessageConstants.MICROAPP_E_MAX_INVALID);
	}
}
