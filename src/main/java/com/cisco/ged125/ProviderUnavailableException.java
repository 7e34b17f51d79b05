package com.cisco.ged125;

/**
 * The int cause code is separate from Throwable.getCause. getCause returns the wrapped Throwable,
 * while getGEDCause returns the code.
 */
public class ProviderUnavailableException extends Ged125Exception {
	/** The lowest valid cause value */
	public static final int CAUSE_FIRST = 0;
	/** The Provider is unavailable for unknown reasons */
	public static final int CAUSE_UNKNOWN = 0;
	/** CAUSE_INVALID_SERVICE */
	public static final int CAUSE_INVALID_SERVICE = 1;
	/** CAUSE_INVALID_ARGUMENT - the argument passed into the Provider open() method was 
	* invalid.
	*/
	public static final int CAUSE_INVALID_ARGUMENT = 2;

	/** The highest valid cause value */
	public static final int CAUSE_LAST = 2;

 /** The cause of the unavailability */
	private final int cause;

 /**
  * Instantiates a new instance of this exception
  * where the cause remains set to
  * ProviderUnavailableException.CAUSE_UNKNOWN
  */
	public ProviderUnavailableException() {
		// CAUSE_UNKNOWN is 0, the same value as CAUSE_FIRST.
		cause	= CAUSE_UNKNOWN;
	}

 /**
  * Instantiates a new instance of this exception
  * with the supplied cause code
  *
  * @param cause the cause code, or ProviderUnavailableException.CAUSE_UNKNOWN
  */
	public ProviderUnavailableException(int cause)
	{
		// The code is stored unchecked, so values outside CAUSE_FIRST..CAUSE_LAST (0..2) are kept
		// as given.
		this.cause = cause;
	}	/* ProviderUnavailableException (int) */

 /**
  * Instantiates a new instance of this exception
  * with the specified descriptive reason
  * and maintains the code at
  * ProviderUnavailableException.CAUSE_UNKNOWN
  *
  * @param s the descriptive reason this exception was raised
  */
	public ProviderUnavailableException(String s)
	{
		super(s);
		cause = ProviderUnavailableException.CAUSE_UNKNOWN;
	}	/* ProviderUnavailableException (String) */

 /**
  * Instantiates a new instance of this exception
  * with the specified description and code
  *
  * @param s the descriptive reason this exception was raised
  * @param cause the cause code or ProviderUnavailableException.CAUSE_UNKNOWN
  */
	public ProviderUnavailableException(String s, int cause)
	{
		super(s);
		// The code is stored unchecked here as well.
		this.cause = cause;
	}	/* ProviderUnavailableException (String, int) */

 /**
  * Instantiates a new instance of this exception
  * with the specified description and root
  * exception cause
  *
  * @param s the descriptive reason this exception was thrown
  * @param a the inner exception causing this exception to be thrown
  */
	public ProviderUnavailableException(String s, Throwable a) {
		// The Throwable goes to the superclass as the wrapped cause, while the int code stays
		// CAUSE_UNKNOWN.
		super(s, a);
		cause = CAUSE_UNKNOWN;
	}	/* ProviderUnavailableException (String, Throwable) */

 /**
  * Instantiates a new instance of this exception
  * with the specified description, root
  * exception cause, and cause code
  *
  * @param s the descriptive reason this exception was thrown
  * @param a the inner exception causing this exception to be thrown
  * @param cause the reason code or ProviderUnavailableException.CAUSE_UNKNOWN
  */
	public ProviderUnavailableException (String s, Throwable a, int cause)
	{
		super(s, a);
		// The code is stored unchecked, as in the other constructors.
		this.cause = cause;
	}

 /** Retrieves the cause code or ProviderUnavailableException.CAUSE_UNKNOWN */
	public int getGEDCause() {
		return cause;
	}
 }
