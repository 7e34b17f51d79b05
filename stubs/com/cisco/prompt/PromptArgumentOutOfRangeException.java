/* Stand-in for the host engine's class com.cisco.prompt.PromptArgumentOutOfRangeException, written from the project's calls. */
package com.cisco.prompt;

public class PromptArgumentOutOfRangeException extends InvalidPromptArgumentException {
    public PromptArgumentOutOfRangeException(String message) {
        super(message);
    }
}
