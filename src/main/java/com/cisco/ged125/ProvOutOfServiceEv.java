/*
 * Reports the out-of-service state, either as a snapshot or as a change.
 */
package com.cisco.ged125;

/**
  * The Provider is out of service.
  */
public class ProvOutOfServiceEv extends ProvEv
{
	public ProvOutOfServiceEv(boolean snapshot, Provider provider) {
		super(snapshot, provider);
	}
}
