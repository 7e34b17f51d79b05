/* Stand-in for the host engine's class com.cisco.channel.MissingChannelException, written from the project's calls. */
package com.cisco.channel;

import com.cisco.app.ApplicationException;

public class MissingChannelException extends ApplicationException {
    public MissingChannelException(String message) {
        super(message);
    }
}
