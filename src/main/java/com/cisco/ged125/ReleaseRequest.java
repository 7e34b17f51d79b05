package com.cisco.ged125;

/**
  * A request to release the call.
  */
public interface ReleaseRequest extends ServiceControlRequest
{
}
