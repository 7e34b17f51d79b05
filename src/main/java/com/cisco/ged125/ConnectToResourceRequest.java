package com.cisco.ged125;

/**
  * A request to connect the call to a resource.
  */
public interface ConnectToResourceRequest extends ServiceControlRequest, RouteInfo
{
	/** The connection failed with the given ConnectRequest event code. */
	public void failed(int eventCode);

	/** The call is connected to the resource. */
	public void connected();
}
