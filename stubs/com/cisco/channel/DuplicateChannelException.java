/* Stand-in for the host engine's class com.cisco.channel.DuplicateChannelException, written from the project's calls. */
package com.cisco.channel;

import com.cisco.app.ApplicationException;

public class DuplicateChannelException extends ApplicationException {
    public DuplicateChannelException(String message) {
        super(message);
    }
}
