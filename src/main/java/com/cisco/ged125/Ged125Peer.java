package com.cisco.ged125;

/**
  * A GED-125 peer, created by Ged125PeerFactory, that hands out Providers.
  */
public interface Ged125Peer
{
	/**
	  * Returns the Provider described by the provider string
	  * ("host;port=n;param=value...").
	  */
	public Provider getProvider(String providerString)
	throws ProviderUnavailableException;
}
