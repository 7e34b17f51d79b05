package com.cisco.ged125;

/**
  * Exception thrown when a reference is made to an invalid call
  * variable.
  */

 public class InvalidCallVariableException extends ServiceControlException
 {
	private final int index;

	/** Instantiates an <em>InvalidCallVariableException</em> with no detail message. */
	InvalidCallVariableException () {
		// Only this package-private constructor stores 0, which lies outside the 1..10 range the
		// public constructors enforce. A 0 from getIndex therefore means no index was given.
		this.index = 0;
	}

	/**
	  * Instantiates an <em>InvalidCallVariableException</em> with the specified call
	  * variable index.
	  */
	public InvalidCallVariableException (int index)
	{
		// Valid indexes are 1..10 inclusive, the same range as Call.setVariable. For example, 0 or
		// 11 throws IllegalArgumentException instead of building this exception.
		if (index < 1 || index > 10) {
			throw new IllegalArgumentException (
				"invalid call variable index: " + index
			);
		}
		this.index = index;
	}	/* InvalidCallVariableException (int) */


	/**
	  * Instantiates an <em>InvalidCallVariableException</em> with the specified call
	  * variable index and detail message.
	  *
	  * @param s the detail message
	  * @param index the index of the reference call variable
	  */
	public InvalidCallVariableException (String s, int index)
	{
		super(s);
		// Same 1..10 check, made after the message is stored.
		if (index < 1 || index > 10) {
			throw new IllegalArgumentException (
				"invalid call variable index: " + index
			);
		}
		this.index = index;
	}	/* InvalidCallVariableException (String, int) */

	/**
	  * Instantiates an <em>InvalidCallVariableException</em> with the specified detail
	  * message, index, and cause.
	  *
	  * @param s the detail message
	  * @param throwable another throwable
	  * @param index the index of the reference call variable
	  */
	public InvalidCallVariableException (String s, Throwable throwable, int index)
	{
		super(s, throwable);
		// Same 1..10 check, made after the message and wrapped throwable are stored.
		if (index < 1 || index > 10) {
			throw new IllegalArgumentException (
				"invalid call variable index: " + index
			);
		}

		this.index = index;
	}	/* InvalidCallVariableException (String, Throwable, int) */

	/**
	  * Retrieves the reference call variable number.
	  */
	public final int getIndex()
	{
		return (index);
	}	/* getIndex() */

 }	/* class InvalidCallVariableException */
