/*
 * A single callback receives every ProvEv subclass; implementations tell them apart by type.
 */
package com.cisco.ged125;

/**
  * Receives the state changes of a Provider.
  */
public interface ProviderObserver
{
	public void providerChangedEvent(ProvEv event);
}
