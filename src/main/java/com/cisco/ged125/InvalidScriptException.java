/*
 * Service control failure for a script request, carrying only a message.
 */
package com.cisco.ged125;

/**
  * Exception thrown when a requested script is unknown or invalid.
  */
public class InvalidScriptException extends ServiceControlException
{
	public InvalidScriptException(String s) {
		super(s);
	}
}
