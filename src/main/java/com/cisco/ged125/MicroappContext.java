/*
 * Per-call settings a microapp runs with: customer, media server set, locale, the system and user
 * prompt libraries, and currency.
 */
package com.cisco.ged125;

import com.cisco.util.Currency;

import java.util.Locale;

/**
  * The context of the microapps of a call.
  */
public interface MicroappContext
{
	public String getCustomerId();

	public String getMediaServerSet();

	public Locale getLocale();

	public String getSystemPromptLibrary();

	public String getUserPromptLibrary();

	public Currency getCurrency();
}
