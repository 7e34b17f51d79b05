/*
 * Fixes the error code to MICROAPP_E_SYSTEM; only a message is taken and no cause is kept.
 */
package com.cisco.ged125;

import com.cisco.ged125.io.Ged125MessageConstants;

/**
  * Microapp failure: a system error.
  */
public class MicroappSystemException extends MicroappException
{
	public MicroappSystemException(String s) {
		super(s, null, Ged125MessageConstants.MICROAPP_E_SYSTEM);
	}
}
