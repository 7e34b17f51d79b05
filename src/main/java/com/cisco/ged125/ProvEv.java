/*
 * Holds the provider an event concerns and whether it reports current state or a change;
 * subclasses only pick the flag.
 */
package com.cisco.ged125;

/**
  * Base of the events sent to a ProviderObserver.
  */
public abstract class ProvEv
{
	private final Provider provider;

	/** true for the current state sent at once to a new observer */
	private final boolean snapshot;

	/**
	 * Package-private, so every subclass must live in this package.
	 */
	ProvEv(boolean snapshot, Provider provider) {
		this.snapshot = snapshot;
		this.provider = provider;
	}

	/** Returns the Provider this event is about. */
	public Provider getProvider() {
		return provider;
	}

	/**
	 * Example: an in-service snapshot event prints as
	 * com.cisco.ged125.ProvInServiceEv[name,snapshot].
	 */
	public String toString() {
		return getClass().getName() + "[" + provider.getName() + (snapshot ? ",snapshot]" : "]");
	}
}
