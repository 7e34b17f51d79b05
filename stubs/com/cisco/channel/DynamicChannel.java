/* Stand-in for the host engine's class com.cisco.channel.DynamicChannel, written from the project's calls. */
package com.cisco.channel;

/** A channel that a contact gets while it lives, not one of a group. */
public interface DynamicChannel {
}
