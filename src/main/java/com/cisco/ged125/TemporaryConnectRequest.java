package com.cisco.ged125;

/**
  * A request to connect the call temporarily.
  */
public interface TemporaryConnectRequest extends ServiceControlRequest, RouteInfo
{
	/** The connection failed with the given ConnectRequest event code. */
	public void failed(int eventCode);
}
