/* Stand-in for the host engine's class com.cisco.channel.GroupAdapter, written from the project's calls. */
package com.cisco.channel;

public class GroupAdapter {
    public void groupInService(GroupEvent event) {
    }

    public void groupPartialService(GroupEvent event) {
    }

    public void groupOutOfService(GroupEvent event) {
    }

    public void groupDisposed(GroupEvent event) {
    }

    public void groupChannelsAdded(GroupEvent event) {
    }

    public void groupChannelsRemoved(GroupEvent event) {
    }
}
