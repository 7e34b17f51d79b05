package com.cisco.ged125.io;

/**
 * Message header for all GED-125 messages. 
 */
public class Ged125MessageHeader implements Ged125MessageConstants {

	/**
	 * Length of message. 
	 */
	public final int		length;

	/**
	 * Type of message. 
	 */
	public final int		type;


	/**
	 * No-arg constructor. 
	 */
	private Ged125MessageHeader() {
		length	=	-1;
		type	=	-1;
	}

	/**
	 * Length and type constructor. 
	 * 
	 * @param length 
	 * @param type 
	 */
	public Ged125MessageHeader(int length, int type) {
	       	if (length < 0 || length > Integer.MAX_VALUE)
	            	throw new IllegalArgumentException(
	            		"invalid message length: " + length);
	
		// Accepts types 1 to 24, 31 to 47 and 49, and rejects 25 to 30, 48 and anything above 49.
		// Negative lengths are rejected.
		if (type < 1 ||
				(type >= 25 &&
					type <= 30) ||
				type == 48 ||
				type > 49)
		{
			throw new IllegalArgumentException("invalid message type: " + type);
		}
		this.length	=	length;
		this.type	=	type;
	}

	/**
	 * Type only constructor. 
	 * 
	 * @param type 
	 */
	Ged125MessageHeader(int type) {
		if (type < 1 ||
				(type >= 25 &&
					type <= 30) ||
				type == 48 ||
				type > 49)
		{
			throw new IllegalArgumentException("invalid message type: " + type);
		}
		this.length	=	-1;
		this.type	=	type;
	}

	/**
	 * Override Object.toString(). 
	 * 
	 * @return String representation of this Ged125MessageHeader 
	 */
	public String toString() {
		return "MHDR[length=" + (length == -1 ? "?" : String.valueOf(length))
			+ ",type=" + typeString() + ']';
	}

	/**
	 * Return ASCII MessageType string. 
	 */
	public final String typeString()
	{
		return MSG.toString(type);
	}
}
