/* Stand-in for the host engine's class com.cisco.contact.SynchronousContactListener, written from the project's calls. */
package com.cisco.contact;

/** A contact listener; the stand-in delivers every event synchronously. */
public interface SynchronousContactListener {
    boolean delayFinalEvent();
}
