package com.cisco.ged125;

/**
  * Factory for Ged125 peers.
  */

 public class Ged125PeerFactory
 {
	/** class may not be instantiated */
	private Ged125PeerFactory () {}

	/** Instantiates a new instance of the specified GED-125 Call Routing
	  * or Call Control peer.
	  *
	  * @param	peerName the fully-qualified classname of the peer to be
	  *	created
	  * @return Ged125Peer instance of the specified peer
	  * @exception Ged125PeerUnavailableException if the instance cannot be
	  * created for some reason
	  */
	public static synchronized Ged125Peer getGed125Peer (String peerName)
	throws Ged125PeerUnavailableException
	{
		Ged125Peer result = null;
		// A null or empty name falls back to the default peer class name.
		if ((peerName == null) || (peerName.length() == 0))
			peerName = getDefaultGed125PeerName();
		if (peerName == null)
			throw new Ged125PeerUnavailableException();
		try
		{
			// The name must be fully qualified for Class.forName to find the class.
			Class c = Class.forName(peerName);
			// The peer needs an accessible no-argument constructor. Any failure here, including a
			// ClassCastException when the class is not a Ged125Peer, is wrapped with the peer
			// name.
			result = (Ged125Peer)c.newInstance();
		}
		catch (Exception e)
		{
			throw new Ged125PeerUnavailableException(
				"Ged125Peer: " + 
				peerName + 
				" could not be instantiated", 
				e);
		}
		return (result);
	}	/* getGed125Peer () */

	private static String getDefaultGed125PeerName()
	{
		// This name carries no package, so Class.forName looks for a class of that name in the
		// unnamed package.
		return ("DefaultGed125Peer");
	}	/* getDefaultGed125PeerName () */

 }	/* class Ged125PeerFactory */
