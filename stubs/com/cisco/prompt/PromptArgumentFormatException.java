/* Stand-in for the host engine's class com.cisco.prompt.PromptArgumentFormatException, written from the project's calls. */
package com.cisco.prompt;

public class PromptArgumentFormatException extends InvalidPromptArgumentException {
    public PromptArgumentFormatException(String message) {
        super(message);
    }

    public PromptArgumentFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
