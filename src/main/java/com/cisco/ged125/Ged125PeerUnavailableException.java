/*
 * Checked failure to create a peer, carrying an optional message and cause through
 * Ged125Exception.
 */
package com.cisco.ged125;

/**
  * Exception thrown when a Ged125Peer cannot be created.
  */
public class Ged125PeerUnavailableException extends Ged125Exception
{
	public Ged125PeerUnavailableException() {}

	public Ged125PeerUnavailableException(String s, Throwable throwable) {
		super(s, throwable);
	}
}
