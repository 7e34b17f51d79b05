/* Stand-in for the host engine's class com.cisco.channel.ChannelAdapter, written from the project's calls. */
package com.cisco.channel;

public class ChannelAdapter {
    public void channelOutOfService(ChannelEvent event) {
    }

    public void channelIdle(ChannelEvent event) {
    }

    public void channelInUse(ChannelEvent event) {
    }

    public void channelDisposed(ChannelEvent event) {
    }
}
