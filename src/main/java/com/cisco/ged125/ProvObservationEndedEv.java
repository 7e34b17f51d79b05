/*
 * Always a change event, since the snapshot flag is fixed to false.
 */
package com.cisco.ged125;

/**
  * The observer no longer receives events from the Provider.
  */
public class ProvObservationEndedEv extends ProvEv
{
	public ProvObservationEndedEv(Provider provider) {
		super(false, provider);
	}
}
