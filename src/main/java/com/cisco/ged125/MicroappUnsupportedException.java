/*
 * Fixes the error code to MICROAPP_E_UNSUPPORTED; both constructors keep the message, and the
 * second also keeps the cause that made the request unsupported.
 */
package com.cisco.ged125;

import com.cisco.ged125.io.Ged125MessageConstants;

/**
  * Microapp failure: an unsupported request.
  */
public class MicroappUnsupportedException extends MicroappException
{
	public MicroappUnsupportedException(String s) {
		super(s, null, Ged125MessageConstants.MICROAPP_E_UNSUPPORTED);
	}

	public MicroappUnsupportedException(String s, Throwable throwable) {
		super(s, throwable, Ged125MessageConstants.MICROAPP_E_UNSUPPORTED);
	}
}
