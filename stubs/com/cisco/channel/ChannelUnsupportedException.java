/* Stand-in for the host engine's class com.cisco.channel.ChannelUnsupportedException, written from the project's calls. */
package com.cisco.channel;

import com.cisco.app.ApplicationException;

public class ChannelUnsupportedException extends ApplicationException {
    public ChannelUnsupportedException(String message) {
        super(message);
    }
}
