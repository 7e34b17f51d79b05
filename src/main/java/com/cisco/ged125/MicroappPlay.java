/*
 * Prompts of a play request arrive either all at once or, when asynchronous, in batches;
 * getPrompts() gives those already held, and the callback form delivers the later ones.
 */
package com.cisco.ged125;

import java.util.Iterator;

/**
  * A microapp playing prompts (Ged125MediaType elements).
  */
public interface MicroappPlay extends MicroappRequest
{
	/** Receives the prompts of an asynchronous play as they arrive. */
	public interface Callback
	{
		/**
		 * The last flag marks the final batch of prompts handed to this callback.
		 */
		public void play(Iterator prompts, boolean last);
	}

	/** Tells whether more prompts arrive after the first ones. */
	public boolean isAsynchronous();

	public boolean getBargeIn();

	/** Returns the prompts received so far. */
	public Iterator getPrompts();

	/** Hands the prompts still to come to the callback. */
	public void getPrompts(Callback callback);
}
