/*
 * Root checked exception of the library; its three constructors pass the message and the cause
 * straight to Exception.
 */
package com.cisco.ged125;

/**
  * Base of the checked exceptions of the GED-125 library.
  */
public class Ged125Exception extends Exception
{
	public Ged125Exception() {}

	public Ged125Exception(String s) {
		super(s);
	}

	public Ged125Exception(String s, Throwable throwable) {
		super(s, throwable);
	}
}
