package com.cisco.ged125;

/**
  * The label a request routes the call to.
  */
public interface RouteInfo
{
	/** Returns the label type. */
	public int getLabelType();

	/** Returns the label. */
	public String getLabel();
}
