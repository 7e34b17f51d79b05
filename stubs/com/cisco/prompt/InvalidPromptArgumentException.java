/* Stand-in for the host engine's class com.cisco.prompt.InvalidPromptArgumentException, written from the project's calls. */
package com.cisco.prompt;

public class InvalidPromptArgumentException extends PromptException {
    public InvalidPromptArgumentException(String message) {
        super(message);
    }

    public InvalidPromptArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
