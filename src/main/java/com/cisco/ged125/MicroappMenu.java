/*
 * Read-only view of a menu microapp: the keys a caller may press, first-entry timeout, attempt
 * limits, barge-in, optional speech grammar, and initial, error and timeout prompts.
 */
package com.cisco.ged125;

import com.cisco.ged125.io.Ged125MediaType;

/**
  * A microapp playing a menu and collecting one of its keys.
  */
public interface MicroappMenu extends MicroappRequest
{
	public long getInitialTimeout();

	public int getMaxTimeoutAttempts();

	public int getMaxErrorAttempts();

	public String getMenuKeys();

	public boolean getBargeIn();

	public boolean isASRAllowed();

	public Ged125MediaType getInitialPrompt();

	public Ged125MediaType getErrorPrompt();

	public Ged125MediaType getTimeoutPrompt();

	public String getASRGrammar();
}
