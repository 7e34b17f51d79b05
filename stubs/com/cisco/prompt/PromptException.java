/* Stand-in for the host engine's class com.cisco.prompt.PromptException, written from the project's calls. */
package com.cisco.prompt;

public class PromptException extends Exception {
    public PromptException(String message) {
        super(message);
    }

    public PromptException(String message, Throwable cause) {
        super(message, cause);
    }
}
