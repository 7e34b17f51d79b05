package com.cisco.ged125;

/**
  * A trunk of a TrunkGroup. Its status is 1 (out of service), 2 (in use
  * inbound), 3 (in use outbound) or 4 (idle).
  */
public interface Trunk
{
	/** Returns the number of this trunk. */
	public int getNumber();

	/** Returns the TrunkGroup this trunk belongs to. */
	public TrunkGroup getGroup();

	/** Returns the status of this trunk. */
	public int getStatus();

	/** Sets the status of this trunk. */
	public void setStatus(int status);
}
