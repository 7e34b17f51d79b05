package com.cisco.ged125;

/**
  * The route obtained for a CallRoutingCall.
  */
public interface Route
{
}
