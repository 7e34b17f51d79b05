/*
 * The handler reports how the microapp ended through completed, fail or cancelled; getContext
 * supplies the per-call settings it runs with.
 */
package com.cisco.ged125;

/**
  * A request to run a microapp.
  */
public interface MicroappRequest extends ServiceControlRequest
{
	public MicroappContext getContext();

	/** The microapp has ended successfully. */
	public void completed();

	/** The microapp has failed. */
	public void fail(MicroappException exception);

	/** The microapp has been cancelled. */
	public void cancelled();
}
