/*
 * Reports the in-service state, either as a snapshot or as a change.
 */
package com.cisco.ged125;

/**
  * The Provider is in service.
  */
public class ProvInServiceEv extends ProvEv
{
	public ProvInServiceEv(boolean snapshot, Provider provider) {
		super(snapshot, provider);
	}
}
