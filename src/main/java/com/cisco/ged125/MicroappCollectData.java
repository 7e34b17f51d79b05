/*
 * Read-only view of a digit-collection microapp: timeouts, attempt limits, digit bounds,
 * terminating keys, barge-in, an optional speech grammar and three prompts. The outcome is
 * reported through the inherited MicroappRequest methods.
 */
package com.cisco.ged125;

import com.cisco.ged125.io.Ged125MediaType;

/**
  * A microapp collecting digits.
  */
public interface MicroappCollectData extends MicroappRequest
{
	public String getTerminatingKeys();

	public long getInitialTimeout();

	public long getInterdigitTimeout();

	public int getMaxTimeoutAttempts();

	public int getMaxErrorAttempts();

	public int getMinDigits();

	public int getMaxDigits();

	public boolean getBargeIn();

	public boolean isASRAllowed();

	public Ged125MediaType getInitialPrompt();

	public Ged125MediaType getErrorPrompt();

	public Ged125MediaType getTimeoutPrompt();

	public String getASRGrammar();
}
