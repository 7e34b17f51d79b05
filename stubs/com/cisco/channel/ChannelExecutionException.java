/* Stand-in for the host engine's class com.cisco.channel.ChannelExecutionException, written from the project's calls. */
package com.cisco.channel;

import com.cisco.app.ApplicationException;

/** A channel operation failed; the reason says why (e.g. 4 busy, 5 no answer, 6 invalid destination). */
public class ChannelExecutionException extends ApplicationException {
    private final int reason;

    public ChannelExecutionException(String message, int reason) {
        super(message);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
