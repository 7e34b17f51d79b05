/*
 * Unchecked, since it extends IllegalStateException, so callers need not declare it.
 */
package com.cisco.ged125;

/**
  * Exception thrown when no trunk of a trunk group is idle.
  */
public class NoIdleTrunksException extends IllegalStateException
{
	public NoIdleTrunksException(String s) {
		super(s);
	}
}
