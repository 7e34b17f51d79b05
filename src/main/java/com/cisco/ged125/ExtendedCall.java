/*
 * Declares paired setters and getters for four string call attributes; the interface only names
 * them, so storage, null handling and defaults rest with each implementation.
 */
package com.cisco.ged125;

/**
  * A Call with the dialed number, called number, caller-entered digits (CED)
  * and correlation id.
  */
public interface ExtendedCall extends Call
{
	public void setDialedNumber(String dialedNumber);

	public String getDialedNumber();

	public void setCalledNumber(String calledNumber);

	public String getCalledNumber();

	public void setCED(String ced);

	public String getCED();

	public void setCorrelationId(String correlationId);

	public String getCorrelationId();
}
