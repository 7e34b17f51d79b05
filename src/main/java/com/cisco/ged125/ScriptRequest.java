/*
 * Carries the script id and its configuration string; the handler ends the request with a result,
 * optionally asking for a new transaction, or reports that it was cancelled.
 */
package com.cisco.ged125;

/**
  * A request to run a script.
  */
public interface ScriptRequest extends ServiceControlRequest
{
	public String getScriptId();

	public String getScriptConfiguration();

	/** The script has ended with the given result. */
	public void completed(boolean result);

	/** The script has ended with the given result; newTransaction starts a new transaction. */
	public void completed(boolean result, boolean newTransaction);

	/** The script has been cancelled. */
	public void cancelled();
}
