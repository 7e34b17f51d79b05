/*
 * Fixes the error code to MICROAPP_E_RECOGNITION and keeps the given message and cause, such as an
 * underlying recognizer failure.
 */
package com.cisco.ged125;

import com.cisco.ged125.io.Ged125MessageConstants;

/**
  * Microapp failure: a speech recognition error.
  */
public class MicroappRecognitionException extends MicroappException
{
	public MicroappRecognitionException(String s, Throwable throwable) {
		super(s, throwable, Ged125MessageConstants.MICROAPP_E_RECOGNITION);
	}
}
