/* Stand-in for the host engine's class com.cisco.channel.ChannelEvent, written from the project's calls. */
package com.cisco.channel;

public class ChannelEvent {
    private final Channel channel;

    public ChannelEvent(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    public String toString() {
        return "ChannelEvent[" + channel + "]";
    }
}
