/*
 * Service control failure that names the expanded call variable at fault; each constructor sets
 * the final name once, and getName returns it unchanged.
 */
package com.cisco.ged125;

/**
  * Exception thrown when a reference is made to an invalid
  * expanded call variable.
  */
public class InvalidExpCallVariableException extends ServiceControlException
{
	/** Expanded call variable name, null when none was given. */
	private final String name;

	/**
	 * Package-private, so only library code can create this exception without a name or a message.
	 */
	InvalidExpCallVariableException() {
		name = null;
	}

	public InvalidExpCallVariableException(String name) {
		this.name = name;
	}

	public InvalidExpCallVariableException(String s, String name) {
		super(s);
		this.name = name;
	}

	public InvalidExpCallVariableException(String s, Throwable throwable, String name) {
		super(s, throwable);
		this.name = name;
	}

	/** Retrieves the referenced expanded call variable name. */
	public final String getName() {
		return name;
	}
}
