package com.cisco.ged125;

/**
  * Exception thrown when a reference is made to an
  * invalid array expanded call variable element.
  */

 public class InvalidArrayExpCallVariableException extends InvalidExpCallVariableException
 {
	/** Array expanded call variable element index. */
	private final int index;

	/** Instantiates an <em>InvalidArrayExpCallVariableException</em> with no detail message. */
	InvalidArrayExpCallVariableException ()
	{
		// Only this package-private constructor stores -1, a value the public constructors reject.
		// A -1 from getIndex therefore means the exception was built without an index.
		index = -1;
	}	/* InvalidArrayExpCallVariableException () */


	/**
	  * Instantiates an <em>InvalidArrayExpCallVariableException</em> with the specified array expanded call
	  * variable element index and expanded call variable name.
	  *
	  * @param	name	The reference array expanded call variable name.
	  * 
	  * @param	index	The referenced array expanded call variable element number.
	  * A <em>number</em> must be greater than or equal to zero.
	  */
	public InvalidArrayExpCallVariableException (String name, int index)
	{
		// Java requires super first, so the name is stored before the index is checked. A negative
		// index throws IllegalArgumentException instead of producing this exception, while zero is
		// accepted.
		super(name);
		if (index < 0)
			throw new IllegalArgumentException (
			"invalid negative expanded call variable element index: " + 
			index);
		this.index = index;
	}	/* InvalidArrayExpCallVariableException (String, int) */


	/**
	  * Instantiates an <em>InvalidArrayExpCallVariableException</em> with the specified variable name,
	  * array expanded call variable element index and detail message.
	  *
	  * @param	s	The detail message.
	  *
	  * @param	name	The reference array expanded call variable name.
	  * 
	  * @param	index	The referenced array expanded call variable element number.
	  * A <em>number</em> must be greater than or equal to zero.
	  */
	public InvalidArrayExpCallVariableException (String s, String name, int index)
	{
		// Same rule as above: zero and up are accepted, and a negative index throws
		// IllegalArgumentException.
		super(s, name);
		if (index < 0)
			throw new IllegalArgumentException (
			"invalid negative expanded call variable element index: " + 
			index);
		this.index = index;
	}	/* InvalidArrayExpCallVariableException (String, String, int) */


	/**
	  * Instantiates an <em>InvalidArrayExpCallVariableException</em> with the specified detail message,
	  * expanded call variable name, array expanded call variable element index, and cause.
	  *
	  * @param	s	The detail message.
	  *
	  * @param	throwable	Another throwable.
	  *
	  * @param	name	The reference array expanded call variable name.
	  * @param	index	The referenced array expanded call variable element number.
	  * A <em>number</em> must be greater than or equal to zero.
	  */
	public InvalidArrayExpCallVariableException (String s, Throwable throwable, String name, int index)
	{
		// Same rule: zero and up are accepted. The wrapped throwable and name go to the superclass
		// before the check.
		super(s, throwable, name);
		if (index < 0)
			throw new IllegalArgumentException (
			"invalid negative expanded call variable element index: " + index
		);
		this.index = index;
	}	/* InvalidArrayExpCallVariableException (String, Throwable, String, int) */

 	/**
	  * Retrieves the reference element number from an array expanded
	  * call variable.
	  */
	public final int getIndex()
	{
		// Zero or more for the public constructors, and -1 only for the no-argument one.
		return (index);
	}	/* getIndex() */
 }	/* class InvalidArrayExpCallVariableException */
